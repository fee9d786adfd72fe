/*
 * Supplies the current time from NTP once a sync has succeeded, falling back to the device clock,
 * and turns it into local time with a time zone offset that is persisted between calls.
 * getInstance must be used first: it creates the static offset store, time store and auto time
 * zone checker that getCurrentTimeMillis relies on, then the singleton. Each read of network time
 * may start a background NtpSyncTask that tries the servers in order and records when a sync
 * succeeded. The reading call returns at once with the best time it already has.
 */
package app.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.DateUtils;

import app.crash.CrashReporter;
import app.error.ApiLevelException;
import app.lock.LockRules;
import app.ntp.NtpClient;
import app.util.AppPreferences;

import java.io.IOException;
import java.util.TimeZone;

public class NetworkTimeSync {

    // NTP servers, tried in this order
    public static final String[] ntpServers = new String[]{
            "time.apple.com",
            "time.google.com",
            "0.europe.pool.ntp.org"
    };

    /**
     * Created by getInstance before the singleton itself and null until then.
     */
    public static AutoTimeZoneChecker settingsChecker = null;
    public static LockRules timeStore = null;
    public static LockRules offsetStore = null;
    public static NetworkTimeSync instance = null;

    public Context appContext = null;
    public NtpSyncTask syncTask = null;
    /**
     * Time of the last successful sync as reported by the NTP client, or 0 when none is known. It
     * limits new syncs to one per hour.
     */
    public long lastSyncTime = 0;

    public NetworkTimeSync(Context context) {
        this.appContext = context.getApplicationContext();

        SharedPreferences pref = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE);
        // Restores the last sync time from shared preferences, or 0 if none is stored.
        lastSyncTime = pref.getLong("lastTimeSynchronizationDate", 0L);

        NtpClient ntpClient = NtpClient.instance;
        ntpClient.withContext(context);
        String server = NetworkTimeSync.ntpServers[0];
        // The shared NtpClient's server is set under its lock, starting with the first server in
        // the list.
        synchronized (ntpClient) {
            ntpClient.server = server;
        }
    }

    /**
     * Points the single shared NtpClient at a server and returns it, which changes the server for
     * every user of that client.
     */
    public static NtpClient selectServer(Context context, String server) {
        NtpClient ntpClient = NtpClient.instance;
        ntpClient.withContext(context);
        synchronized (ntpClient) {
            ntpClient.server = server;
        }
        return ntpClient;
    }

    public static NetworkTimeSync getInstance(Context context) {
        if (NetworkTimeSync.instance != null) {
            return NetworkTimeSync.instance;
        } else {
            NetworkTimeSync.settingsChecker = new AutoTimeZoneChecker(context);
            NetworkTimeSync.offsetStore = new LockRules(23, null);
            NetworkTimeSync.timeStore = new LockRules(22, null);
            NetworkTimeSync.instance = new NetworkTimeSync(context);
            return NetworkTimeSync.instance;
        }
    }

    /**
     * Returns network time shifted by a time zone offset, e.g. 1,000,000 ms plus an offset of
     * 3,600,000 gives 4,600,000. With no stored offset, or when the auto time zone check throws,
     * the offset is computed from the default zone and saved. With an offset stored, automatic
     * zones recompute it and manual ones reuse it, saving only when updateSuccessfulLockTime is
     * true.
     */
    public final long getCurrentTimeMillis(boolean updateSuccessfulLockTime) {
        long currentTime = getNetworkTime();

        int offset;
        Integer tzOffsetStore = (Integer) offsetStore.get(appContext);
        try
        {
            if (tzOffsetStore == null)
            {
                offset = getTimeZoneOffset(currentTime);
                saveOffset(currentTime, offset);
            }
            else
            {
                if (settingsChecker.isAutoTimeZone()) {
                    offset = getTimeZoneOffset(currentTime);
                }
                else
                {
                    // Manual time zone
                    offset = tzOffsetStore.intValue();
                }

                if (updateSuccessfulLockTime == true)
                {
                    saveOffset(currentTime, offset);
                }
            }
        }
        catch (ApiLevelException | Settings.SettingNotFoundException ex)
        {
            offset = getTimeZoneOffset(currentTime);
            saveOffset(currentTime, offset);
        }

        return (currentTime + offset);
    }

    /**
     * Starts from the device clock and switches to NTP time when the client is synced. A
     * background sync starts when the client is not synced, when no sync is known, or once an hour
     * has passed; e.g. a last sync at 1,000,000 and now at 4,600,000 differ by exactly an hour,
     * which is not less, so a sync starts. The call never waits for it.
     */
    public final long getNetworkTime() {
        long currentTime = System.currentTimeMillis();
        try {
            boolean startSync = false;

            // if synced, use the most up to date time
            if (NtpClient.isSynced()) {
                currentTime = NtpClient.getNow().getTime();

                // don't sync too often (one sync per hour would suffice)
                if (lastSyncTime != 0 && currentTime - lastSyncTime < DateUtils.HOUR_IN_MILLIS) {
                    startSync = false;
                } else {
                    startSync = true;
                }
            } else {
                // not synced
                startSync = true;
            }

            if (!startSync) {
                // nothing to do
                return currentTime;
            } else {
                // start the sync task. if it is already running, the execution is futile
                startSync();
            }
        } catch (RuntimeException ex) {
            // Any runtime failure is logged, and the time held so far is returned.
            CrashReporter.logExceptionWithMessage(appContext, "Wrong obtained time 02", "Wrong obtained time 02", ex);
        }

        return currentTime;
    }

    /**
     * Uses the default zone's offset at that instant, so daylight saving in effect at that moment
     * is included.
     */
    public final int getTimeZoneOffset(long currentTime) {
        TimeZone cal = TimeZone.getDefault();
        int offset = cal.getOffset(currentTime);
        return offset;
    }

    /**
     * Stores the offset and the local time it produced, in the static stores created by
     * getInstance.
     */
    public final void saveOffset(long currentTime, int offset) {
        LockRules store = offsetStore;
        store.set(appContext, Integer.valueOf(offset));

        store = timeStore;
        store.set(appContext, Long.valueOf(currentTime + offset));
    }

    /**
     * An inner class, so the task writes the enclosing instance's lastSyncTime and uses its
     * context.
     */
    public class NtpSyncTask extends AsyncTask<Void, Void, Void> {

        public final void syncFromNtp() {

            boolean tryNext = true;
            int count = 0;

            // Tries each server in order until the client reports a sync, saving the synced time
            // in memory and in preferences. An IOException moves on to the next server, and if
            // none succeeds, lastSyncTime keeps its old value.
            while (tryNext && (count < NetworkTimeSync.ntpServers.length)) {
                try {
                    NetworkTimeSync.selectServer(appContext, NetworkTimeSync.ntpServers[count]);
                    NtpClient.instance.fetch();
                    if (NtpClient.isSynced()) {
                        long time = NtpClient.getNow().getTime();
                        lastSyncTime = time;
                        AppPreferences.setLastTimeSynchronizationDate(appContext, time);
                        tryNext = false;
                    }
                } catch (IOException ex) {
                    // the NTP server is not reachable, try the next one
                }

                count++;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runtime errors are logged instead of being left to end the background task.
                syncFromNtp();
            } catch (RuntimeException ex) {
                CrashReporter.logExceptionWithMessage(appContext, "Wrong obtained time 01", "Wrong obtained time 01", ex);
            }
            return null;
        }

    }

    /**
     * Launches a new task only when none exists or the previous one has FINISHED. It runs on the
     * thread pool executor, so it does not queue behind other AsyncTasks on the default serial
     * executor.
     */
    public final void startSync() {
        boolean syncTaskFinished = true;
        if ((syncTask != null) && (syncTask.getStatus() != AsyncTask.Status.FINISHED)) {
            syncTaskFinished = false;
        }

        if (syncTaskFinished) {
            syncTask = new NtpSyncTask();
            syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
