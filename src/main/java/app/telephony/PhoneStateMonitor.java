/*
 * Base observer that turns phone-state callbacks into notifyChanged events while the monitor is
 * neither paused nor suspended. Subclasses choose which callbacks fire by setting events before
 * start. start registers the listener with TelephonyManager for those events, and stop unregisters
 * it. Formatting hooks return null, except that booleans become "Enabled" or "Disabled".
 */
package app.telephony;

import android.content.Context;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;

import app.callback.JsonCallback;
import app.observer.Observer;
import monitor.MonitorState;

public abstract class PhoneStateMonitor extends Observer {

    public PhoneStateListener listener;
    public TelephonyManager telephony;
    public Context context;
    /**
     * Bitmask of PhoneStateListener.LISTEN_* flags passed to listen in start; it stays 0 unless a
     * subclass sets it.
     */
    public int events;

    public PhoneStateMonitor(Context context, HandlerThread handlerThread, List<JsonCallback> jsonCallbacks) {

        super(context, handlerThread, jsonCallbacks);

        this.context = context;
        telephony = (TelephonyManager) context.getApplicationContext().
                        getSystemService(Context.TELEPHONY_SERVICE);

        listener = new PhoneStateListener() {

            @Override
            public void onDataConnectionStateChanged(int state) {

                super.onDataConnectionStateChanged(state);

                // Ignores DATA_UNKNOWN transitions and any callback that arrives while monitoring
                // is paused or suspended.
                if (!MonitorState.paused && !MonitorState.suspended && state != TelephonyManager.
                    DATA_UNKNOWN) {
                    notifyChanged();
                }
            }

            @Override
            public void onServiceStateChanged(ServiceState state) {

                if ( state != null )
                    state.toString();

                // Notifies only for service states other than emergency-only and power-off, such
                // as in-service or out-of-service.
                if ( !MonitorState.paused && !MonitorState.suspended
                        && state.getState() != ServiceState.STATE_EMERGENCY_ONLY
                        && state.getState() != ServiceState.STATE_POWER_OFF ) {
                    notifyChanged();
                }
            }
        };
    }

    @Override
    public void start() {

        super.start();

        telephony.listen(listener, events);
    }

    @Override
    public void stop() {

        // Passing LISTEN_NONE removes every event subscription for this listener.
        telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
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
