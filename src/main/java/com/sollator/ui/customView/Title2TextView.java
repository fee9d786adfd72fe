/*
 * Text view styled by the asset font DeviceUtils.getFontAssetPath maps to the key
 * "Title2TextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Title2TextView extends AppCompatTextView {
    /**
     * Only the (Context, AttributeSet) constructor exists, as used by XML inflation.
     */
    public Title2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Title2TextView")));
    }
}
