/*
 * Text view that replaces its typeface with the asset font chosen by DeviceUtils.getFontAssetPath
 * for "Body2TextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Body2TextView extends AppCompatTextView {
    public Body2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getContext() returns the same context just passed to super, so path lookup and asset
        // loading use one context.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Body2TextView")));
    }
}
