/*
 * NumberPicker that restyles each EditText child as it is added, giving it a typeface, 25sp text
 * and black color. The two addView overloads that take layout params first reload the font from a
 * fixed asset path into the public typeface field, then call styleEditText. The single-argument
 * overload styles with whatever the field already holds, and children that are not EditText pass
 * through unchanged.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Declared without an initializer, so a value stored by addView calls made while the super
     * constructor runs is not reset once that constructor returns; it is null until a params
     * overload runs.
     */
    public Typeface typeface;

    /**
     * Loads a new Typeface from a fixed asset path on each call, without going through
     * DeviceUtils.
     */
    private Typeface getTypeFace() {
        return Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirLTStd-Medium.ttf");
    }

    /**
     * setTextSize(float) takes scaled pixels, so 25.0F means 25sp.
     */
    public final void styleEditText(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTypeface(typeface);
            ((EditText) view).setTextSize(25.0F);
            ((EditText) view).setTextColor(Color.BLACK);
        }
    }

    @Override
    public void addView(final View child) {
        // Styles with the current typeface field as it stands, which is null if no params overload
        // has run yet.
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(final View child, final int index,
                        final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        typeface = getTypeFace();
        styleEditText(child);
    }

    @Override
    public void addView(final View child,
                        final ViewGroup.LayoutParams params) {
        super.addView(child, params);
        typeface = getTypeFace();
        styleEditText(child);

    }
}
