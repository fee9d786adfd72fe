/*
 * Text view whose typeface is the asset font that DeviceUtils.getFontAssetPath returns for the key
 * "Title4BoldTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Title4BoldTextView extends AppCompatTextView {
    public Title4BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super returns, replacing any typeface the layout attributes set.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Title4BoldTextView")));
    }
}
