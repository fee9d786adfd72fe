package com.sollator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.sollator.ui.customView.CustomNumberPicker;

import app.dialog.HourResetListener;
import app.dialog.MinuteResetListener;

/**
 * Hours (0-23) and minutes (0-59) side by side. A 0:00 choice is turned into 0:15 by the reset
 * listeners.
 */
public class CustomTimePicker extends LinearLayout {
    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hoursPicker = addPicker(context, 23);
        minutesPicker = addPicker(context, 59);
        hoursPicker.setOnValueChangedListener(new HourResetListener(this));
        minutesPicker.setOnValueChangedListener(new MinuteResetListener(this));
    }

    public final NumberPicker addPicker(Context context, int maxValue) {
        NumberPicker picker = new CustomNumberPicker(context, null);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public int getHourSelected() {
        return hoursPicker.getValue();
    }

    public int getMinutesSelected() {
        return minutesPicker.getValue();
    }

    public void setHoursSelected(int hours) {
        hoursPicker.setValue(hours);
    }

    public void setMinutesSelected(int minutes) {
        minutesPicker.setValue(minutes);
    }
}
