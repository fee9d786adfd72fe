/*
 * When the changed column lands on 0 while the hours column also reads 0, sets the minutes to 15.
 * For example, 0 h 0 min becomes 0 h 15 min.
 */
package app.dialog;

import android.widget.NumberPicker;

import com.sollator.ui.CustomTimePicker;

public class HourResetListener implements NumberPicker.OnValueChangeListener {
    public final CustomTimePicker picker;

    public HourResetListener(CustomTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
        int hourValue= picker.hoursPicker.getValue();
        if(newValue == 0 && hourValue == 0) {
            picker.setMinutesSelected(15);
        }
    }
}
