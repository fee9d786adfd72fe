/*
 * Material TextInputEditText that looks up its font with the key "EditTextCustom", so it gets the
 * same asset path as EditTextCustom.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import app.util.DeviceUtils;

public class TextInputEditTextCustom extends TextInputEditText {
    public TextInputEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super, so this font overrides any typeface from the XML attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "EditTextCustom")));
    }
}
