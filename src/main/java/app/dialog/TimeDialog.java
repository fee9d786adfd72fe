/*
 * Dialog holding a CustomTimePicker for a block-list time limit, with set, cancel and disable
 * buttons. Each button's handler is a separate listener class that is given this dialog. Those
 * handlers cast listener to ParentHolder and read timePicker, which is assigned only in onCreate.
 * The picker is preset from the optional initial hour and minute.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sollator.ui.CustomTimePicker;
import com.galdalia.security.R;

import app.util.DeviceUtils;

/**
 * Time picker dialog class
 *
 */

public class TimeDialog extends Dialog {

    public Callback listener;
    public CustomTimePicker timePicker;
    /**
     * Both must be non-null for the picker to be preset; if either is null, the picker keeps its
     * layout default.
     */
    public Integer initialHour = null;
    public Integer initialMinute = null;

    public TimeDialog(Context context, Callback listener, Integer initialHour, Integer initialMinute) {
        super(context);
        this.listener = listener;
        this.initialMinute = initialMinute;
        this.initialHour = initialHour;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_time_picker_dialog);

        this.timePicker = findViewById(R.id.custom_time_picker_dialog_time_picker);

        TextView confirmButton = findViewById(R.id.custom_time_picker_dialog_set_b);
        TextView cancelButton = findViewById(R.id.custom_time_picker_dialog_cancel_b);
        TextView disableButton = findViewById(R.id.custom_time_picker_dialog_disable_b);

        Typeface heavyTypeface = Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(getContext(), "AvenirLTStd-Heavy"));

        confirmButton.setTypeface(heavyTypeface);
        cancelButton.setTypeface(heavyTypeface);
        cancelButton.setOnClickListener(new ModeSwitchClickListener(this));

        confirmButton.setOnClickListener(new TimeDialogConfirmListener(this));
        disableButton.setTypeface(heavyTypeface);
        disableButton.setOnClickListener(new TimeDialogDisableListener(this));

        if(initialHour != null && initialMinute != null) {
            // A stored 0 h 0 min opens at 2 h 0 min instead. Any other pair, such as 1 and 30, is
            // applied as given.
            if(initialHour == 0 && initialMinute == 0) {
                timePicker.setHoursSelected(2);
                timePicker.setMinutesSelected(0);
            } else {
                timePicker.setHoursSelected(initialHour);
                timePicker.setMinutesSelected(initialMinute);
            }
        }

    }

    /**
     * Has no methods; the click listeners cast it to ParentHolder to reach the block-list
     * fragment.
     */
    public interface Callback {
    }

}
