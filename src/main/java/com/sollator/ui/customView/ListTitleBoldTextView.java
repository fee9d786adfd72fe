/*
 * Text view that loads its font from the asset path DeviceUtils.getFontAssetPath gives for
 * "ListTitleBoldTextView".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class ListTitleBoldTextView extends AppCompatTextView {

    public ListTitleBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A Typeface is created from assets for each instance, and createFromAsset throws if the
        // path holds no loadable font.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "ListTitleBoldTextView")));
    }

}
