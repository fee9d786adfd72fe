/*
 * Text view that swaps in the asset font DeviceUtils.getFontAssetPath resolves for the key
 * "ListTitleTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class ListTitleTextView extends AppCompatTextView {
    public ListTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super returns, replacing any typeface the layout attributes applied.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ListTitleTextView")));
    }
}
