/*
 * Text view styled by the asset font that DeviceUtils.getFontAssetPath maps to the key
 * "ListSectionHeavyTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class ListSectionHeavyTextView extends AppCompatTextView {
    public ListSectionHeavyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so this font takes the place of any typeface from the layout
        // attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ListSectionHeavyTextView")));
    }
}
