/*
 * Text view whose typeface is the asset font DeviceUtils.getFontAssetPath returns for the key
 * "ListSubtitleTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class ListSubtitleTextView extends AppCompatTextView {
    public ListSubtitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super, so it overrides any typeface given by the XML attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ListSubtitleTextView")));
    }
}
