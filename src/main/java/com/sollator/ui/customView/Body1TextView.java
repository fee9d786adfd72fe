/*
 * Text view that swaps in the asset font DeviceUtils.getFontAssetPath resolves for the key
 * "Body1TextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class Body1TextView extends AppCompatTextView {

    public Body1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super returns, so it takes the place of any typeface the XML attributes gave.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "Body1TextView")));
    }
}
