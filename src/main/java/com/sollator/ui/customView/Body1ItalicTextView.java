/*
 * Text view styled by the asset font that DeviceUtils.getFontAssetPath maps to the key
 * "Body1ItalicTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Body1ItalicTextView extends AppCompatTextView {
    public Body1ItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance builds a new Typeface from assets, and createFromAsset throws if the path
        // names no loadable font.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Body1ItalicTextView")));
    }
}
