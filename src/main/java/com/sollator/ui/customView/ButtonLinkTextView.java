/*
 * Text view whose font is the asset that DeviceUtils.getFontAssetPath returns for the key
 * "ButtonLinkTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class ButtonLinkTextView extends AppCompatTextView {
    public ButtonLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super, so it overrides any typeface set by the XML attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ButtonLinkTextView")));
    }
}
