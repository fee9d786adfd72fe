/*
 * AppCompat button that loads its typeface from the asset path DeviceUtils.getFontAssetPath gives
 * for "HeavyButton".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.DeviceUtils;

public class HeavyButton extends AppCompatButton {
    public HeavyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A new Typeface is built per instance, and createFromAsset throws if no font loads from
        // the path.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "HeavyButton")));
    }
}
