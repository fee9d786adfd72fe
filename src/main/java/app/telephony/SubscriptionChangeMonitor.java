/*
 * Base observer for API level 22 and above that raises notifyChanged whenever the set of active
 * subscriptions changes. start registers the listener with SubscriptionManager, and stop removes
 * it. Both steps run only when READ_PHONE_STATE is granted. Formatting hooks return null, except
 * that booleans become "Enabled" or "Disabled".
 */
package app.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.telephony.SubscriptionManager;

import java.util.List;

import app.callback.JsonCallback;
import androidx.core.content.ContextCompat;
import app.observer.Observer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public abstract class SubscriptionChangeMonitor extends Observer {

    public SubscriptionManager.OnSubscriptionsChangedListener listener;
    public Context context;

    public SubscriptionChangeMonitor(Context context, HandlerThread handlerThread, List<JsonCallback> jsonMethodExecutor) {

        super(context, handlerThread, jsonMethodExecutor);

        this.context = context;

        this.listener = new SubscriptionManager.OnSubscriptionsChangedListener() {

            @Override
            public void onSubscriptionsChanged() {
                notifyChanged();
            }

        };
    }

    @Override
    public void start() {

        super.start();

        // Without READ_PHONE_STATE, start does nothing beyond super.start, and no change events
        // arrive.
        if (ContextCompat.checkSelfPermission(context,
            android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            SubscriptionManager.
                        from(context).addOnSubscriptionsChangedListener(listener);
        }
    }

    @Override
    public void stop() {

        // Uses the same permission check as start, so removal is attempted only in the situation
        // where registration would have happened.
        if ( ContextCompat.checkSelfPermission(context,
            android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {

            SubscriptionManager.
                        from(context).removeOnSubscriptionsChangedListener(listener);
        }
    }

    @Override
    public String formatString(String paramString) {
        return(null);
    }

    @Override
    public String formatInt(int value) {
        return(null);
    }

    @Override
    public String formatLong(Long value) {
        return(null);
    }

    @Override
    public String formatBoolean(boolean value) {
        return((value) ? "Enabled" : "Disabled");
    }
}
