/*
 * Text view that loads its font from assets, using the path DeviceUtils.getFontAssetPath gives for
 * "Body1BoldTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Body1BoldTextView extends AppCompatTextView {

    /**
     * Only this two-argument constructor exists, which is the one XML inflation calls.
     */
    public Body1BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Body1BoldTextView")));
    }
}
