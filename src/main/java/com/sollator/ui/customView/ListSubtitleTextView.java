package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import widget.WifiNetwork;

public class ListSubtitleTextView extends WifiNetwork {
    public ListSubtitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so this font replaces any typeface applied by the superclass
        // constructor.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ListSubtitleTextView")));
    }
}
