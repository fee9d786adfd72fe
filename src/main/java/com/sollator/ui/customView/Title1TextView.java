/*
 * Text view whose typeface is the asset font DeviceUtils.getFontAssetPath returns for the key
 * "Title1TextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Title1TextView extends AppCompatTextView {
    public Title1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it replaces any typeface from the layout attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Title1TextView")));
    }
}
