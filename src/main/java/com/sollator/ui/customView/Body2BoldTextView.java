/*
 * Text view whose typeface comes from the asset path DeviceUtils.getFontAssetPath returns for
 * "Body2BoldTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Body2BoldTextView extends AppCompatTextView {
    /**
     * Only the (Context, AttributeSet) constructor is declared, so the view is built from XML or
     * with both arguments supplied.
     */
    public Body2BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Body2BoldTextView")));
    }
}
