/*
 * Text view that replaces its typeface with the asset font DeviceUtils.getFontAssetPath resolves
 * for "ListSectionTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class ListSectionTextView extends AppCompatTextView {
    /**
     * Only the inflation constructor (Context, AttributeSet) is declared, so the view comes from
     * XML or gets both arguments.
     */
    public ListSectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ListSectionTextView")));
    }
}
