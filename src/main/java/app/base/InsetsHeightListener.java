/*
 * Sizes a view's layout params to the top system window inset, such as the status bar height,
 * whenever insets are applied.
 */
package app.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.sollator.activity.AdminActivity;

public final class InsetsHeightListener implements View.OnApplyWindowInsetsListener {
    public final ViewGroup.LayoutParams params;

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        ViewGroup.LayoutParams lp = params;
        int i = AdminActivity.DEFAULT_FLAG;
        lp.height = windowInsets.getSystemWindowInsetTop();
        // Returned unchanged so the insets still reach the view's other handling.
        return windowInsets;
    }

    public InsetsHeightListener(ViewGroup.LayoutParams params) {
        this.params = params;
    }
}
