/*
 * Material TextInputLayout that installs a StartIconDrawable built around this layout as its start
 * icon, sets that icon's tint mode to PorterDuff CLEAR and makes it visible.
 */
package com.sollator.ui.customView;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import drawable.StartIconDrawable;

public class TextInputLayoutCenterAligned extends TextInputLayout {

    public TextInputLayoutCenterAligned(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The drawable is handed this layout, which is only possible once super has finished
        // constructing it.
        setStartIconDrawable(new StartIconDrawable(this));
        setStartIconTintMode(PorterDuff.Mode.CLEAR);
        setStartIconVisible(true);
    }
}
