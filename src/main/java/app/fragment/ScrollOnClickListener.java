/*
 * Reads host.scrollView when the click happens and again when the delayed scroll runs, so the host
 * must have assigned it before the first click.
 */
package app.fragment;

import android.view.View;
import android.widget.ScrollView;

// scrolls the host's scroll view to the bottom shortly after a click
public class ScrollOnClickListener implements View.OnClickListener {
    public final AccessFragment host;

    public ScrollOnClickListener(final AccessFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = host.scrollView;
                // ScrollView clamps scrollTo to its scroll range, so passing the view's bottom
                // edge as the offset moves toward the end of the content.
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        }, 300L);
    }
}
