/*
 * Works like ScrollOnClickListener but is triggered by focus: only gaining focus posts the 300 ms
 * delayed scroll, and losing focus does nothing.
 */
package app.fragment;

import android.view.View;
import android.widget.ScrollView;

// scrolls the host's scroll view to the bottom shortly after the view gains focus
public class ScrollOnFocusListener implements View.OnFocusChangeListener {
    public final AccessFragment host;

    public ScrollOnFocusListener(final AccessFragment host) {
        this.host = host;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            host.scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView scrollView = host.scrollView;
                    // The offset is the view's own bottom edge; ScrollView clamps it to its scroll
                    // range.
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
            }, 300L);
        }
    }
}
