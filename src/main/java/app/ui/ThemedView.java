package app.ui;

import android.view.View;

/**
 * Lets callers apply a color and reach the underlying View.
 */
public interface ThemedView {

    /** Sets the color of the view. */
    public void setColor(final int color);

    /** Returns the reference to this view. */
    public View getView();
}
