/*
 * AppCompat button that replaces its typeface with the asset font DeviceUtils.getFontAssetPath
 * picks for the key "Button".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.DeviceUtils;

/**
 * Shares its simple name with android.widget.Button, so a file's imports decide which one it gets.
 */
public class Button extends AppCompatButton {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Button")));
    }
}
