package app.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.message.NotificationItem;

/**
 * A tap on the row starts the screen of buildIntent. Outside an Activity it starts in a new task.
 */
public abstract class IntentAction implements NotificationItem.Action {

    public final Context context;
    public final int type;

    public IntentAction(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public abstract Intent buildIntent();

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void run() {
        Intent intent = buildIntent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can handle this intent; the tap does nothing.
        }
    }
}
