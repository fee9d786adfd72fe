/*
 * Click listener that posts a task to the host fragment's scroll view, to run 300 ms after each
 * click.
 */
package app.fragment;

import android.view.View;

public class DelayedPostClickListener implements View.OnClickListener {
    public final CreateChildFragment host;

    public DelayedPostClickListener(CreateChildFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 300L);
    }
}
