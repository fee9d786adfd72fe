/*
 * Text view that loads its font from the asset path DeviceUtils.getFontAssetPath gives for the key
 * "Title2BoldTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Title2BoldTextView extends AppCompatTextView {
    public Title2BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new Typeface is created per instance, and createFromAsset throws if the path holds no
        // loadable font.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Title2BoldTextView")));
    }
}
