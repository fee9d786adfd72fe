package app.rules;

import android.content.Context;

import app.util.PermissionStatus;

/**
 * A check of the setup, chosen by id. 19: the permissions wizard page is still needed, that is a
 * permission the app asks for is not granted yet.
 */
public class LockRules {

    public final Context context;
    public final int id;

    public LockRules(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public boolean evaluate() {
        return !PermissionStatus.getInstance(context).refresh();
    }
}
