/*
 * AppCompat check box whose label uses the asset font DeviceUtils.getFontAssetPath returns for the
 * key "Checkbox".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Its name differs from the platform CheckBox only in the case of the second word.
 */
public class Checkbox extends AppCompatCheckBox {

    public Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Checkbox")));
    }
}
