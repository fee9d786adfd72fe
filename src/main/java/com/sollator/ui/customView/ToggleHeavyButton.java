/*
 * Platform ToggleButton, not the AppCompat one, whose font is looked up with the key
 * "HeavyButton", the same key HeavyButton uses.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import app.util.DeviceUtils;

public class ToggleHeavyButton extends ToggleButton {
    public ToggleHeavyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it overrides any typeface from the XML attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "HeavyButton")));
    }
}
