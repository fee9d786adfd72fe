/*
 * Dialog telling the user which account credentials changed, chosen by an integer change type, and
 * showing the stored account email. The title is always set from a fixed string. The OK button
 * runs only the listener the caller passed in, and this class does not dismiss itself on that
 * click.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdalia.security.R;

import app.util.AppPreferences;
import app.util.DeviceUtils;

public class CredentialsChangedDialog extends Dialog {

    public View.OnClickListener listener;
    /**
     * Read only in onCreate, where it selects the description text.
     */
    public int changeType;

    public CredentialsChangedDialog(Context context, int changeType, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.changeType = changeType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_credentials_changed);

        // The heavy font is loaded from assets on each onCreate, using a path DeviceUtils resolves
        // for this context.
        Typeface heavyTypeface = Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(getContext(), "AvenirLTStd-Heavy"));

        Button okButton = findViewById(R.id.dialog_credentials_changed_b);
        okButton.setTypeface(heavyTypeface);
        okButton.setOnClickListener(listener);

        TextView descriptionTV = (TextView) findViewById(R.id.dialog_credentials_changed_description_tv);
        TextView lastEmailTV = (TextView) findViewById(R.id.dialog_credentials_changed_email_tv);

        // Read once per onCreate, so the email shown is the one stored when the dialog is built.
        String lastEmail = AppPreferences.getAccountEmail(getContext());

        ((TextView) findViewById(R.id.dialog_credentials_changed_title_tv)).setText(getContext().getResources().getString(R.string.new_credentials_title));

        // 1: email and password changed, 2: email changed, 3: password changed
        if (changeType == 1) {
            // Each known type picks its own description string, and all three show the same stored
            // email. A type other than 1, 2 or 3 leaves both views as the layout defines them.
            descriptionTV.setText(getContext().getResources().getString(R.string.new_credentials_email_and_password_description));
            lastEmailTV.setText(lastEmail);
        } else if (changeType == 2) {
            descriptionTV.setText(getContext().getResources().getString(R.string.new_credentials_email_description));
            lastEmailTV.setText(lastEmail);
        } else if (changeType == 3) {
            descriptionTV.setText(getContext().getResources().getString(R.string.new_credentials_password_description));
            lastEmailTV.setText(lastEmail);
        }

    }

}
