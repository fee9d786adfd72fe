/*
 * Shows a one-button information dialog whose title, description and button label come from string
 * resources, and reports the button press to the hosting Activity through InfoDialogListener
 * before closing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollator.ui.customView.ButtonLinkTextView;
import com.galdalia.security.R;

public class InfoDialog extends Dialog {

    public interface InfoDialogListener {
        void onInfoButtonClick();
    }

    public String title;
    public String description;
    public String buttonText;

    public InfoDialogListener listener;

    public boolean allCaps;

    public InfoDialog(Activity act, int titleRes, int descriptionRes, int buttonTextRes, boolean allCaps) {
        super(act);
        // A resource id of 0 leaves the matching text null, so that view is shown empty.
        if (titleRes != 0)
            this.title = getContext().getResources().getString(titleRes);
        if (descriptionRes != 0)
            this.description = getContext().getResources().getString(descriptionRes);
        if (buttonTextRes != 0)
            this.buttonText = getContext().getResources().getString(buttonTextRes);
        this.allCaps = allCaps;

        try {
            // The hosting Activity must implement InfoDialogListener; otherwise construction fails
            // with a ClassCastException naming the activity.
            this.listener = (InfoDialogListener) act;
        } catch (ClassCastException e) {
            throw new ClassCastException(act.toString() + " must implement OnInfoDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);

        TextView titleTV = (TextView) findViewById(R.id.dialog_sollator_info_title_tv);
        titleTV.setText(this.title);

        TextView description = (TextView) findViewById(R.id.dialog_sollator_info_description_tv);
        ButtonLinkTextView descriptionTV = (ButtonLinkTextView) findViewById(R.id.dialog_sollator_info_description_bt_tv);

        description.setText(this.description);

        Button button = (Button) findViewById(R.id.dialog_sollator_info_b);
        button.setText(this.buttonText);
        button.setAllCaps(this.allCaps);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified first, and the dialog is dismissed whether or not a
                // listener is set.
                if (listener != null) {
                    listener.onInfoButtonClick();
                }
                dismiss();
            }
        });
    }
}
