package app.compat3;

import android.content.Context;

/**
 * Keeps a context for later reads.
 */
public class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
