/*
 * Editable text field whose typeface is the asset font DeviceUtils.getFontAssetPath returns for
 * the key "EditTextCustom".
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.util.DeviceUtils;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextCustom extends AppCompatEditText {
    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any typeface from the XML attributes.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(context, "EditTextCustom")));
    }
}
