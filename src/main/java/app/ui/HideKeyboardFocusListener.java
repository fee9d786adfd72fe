/*
 * Hides the soft keyboard when a view loses focus, using the window token of the adapter's
 * domainInput rather than the view passed to the callback.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardFocusListener implements View.OnFocusChangeListener {
    public final BlockWebAdapter adapter;

    public HideKeyboardFocusListener(BlockWebAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        BlockWebAdapter blockWebAdapter = this.adapter;
        ((InputMethodManager) blockWebAdapter.context.getSystemService("input_method")).hideSoftInputFromWindow(blockWebAdapter.domainInput.getApplicationWindowToken(), 2);
    }
}
