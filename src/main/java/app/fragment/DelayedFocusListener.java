/*
 * Handles focus changes on the name field of CreateChildFragment; each time the field gains focus,
 * it posts a task to the fragment's scroll view with a 300 ms delay.
 */
package app.fragment;

import android.view.View;

public class DelayedFocusListener implements android.view.View.OnFocusChangeListener
{
    public final CreateChildFragment fragment;

    public DelayedFocusListener(CreateChildFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onFocusChange(View view, boolean flag)
    {
        if (flag)
        {
            fragment.scrollView.postDelayed(new Runnable() {

                public void run()
                {
                    // No-op
                }
            }, 300L);
        }
    }
}
