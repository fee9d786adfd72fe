/*
 * Text view that loads its typeface from the asset path DeviceUtils.getFontAssetPath gives for the
 * key "Body3TextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Body3TextView extends AppCompatTextView {
    public Body3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so this asset font overrides any typeface from the layout attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Body3TextView")));
    }
}
