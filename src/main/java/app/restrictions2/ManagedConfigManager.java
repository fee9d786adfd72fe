/*
 * Reads the app's managed restrictions (API key, secret key, customer ID, external ID, alias and
 * three permission-screen flags) and links the device to the backend on a background task. The
 * link runs only when the required keys are present and the device is not yet linked. register
 * installs a RestrictionReceiver for restriction-change broadcasts and runs startSync at once.
 * startSync starts an ApplyTask only when listeners exist and no earlier task is unfinished. The
 * task calls applyConfig, stores the config, and reports start, success or failure to the shared
 * listener list. unregister removes the receiver and cancels the task.
 */
package app.restrictions2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import app.crash.CrashReporter;
import app.crashlytics.DeviceStatusProvider;
import app.data.Member;
import app.device2.EnrollmentManager;
import app.device2.SyncHelper;
import app.api.ApiClient;
import app.api.ApiException;
import app.time.NetworkTimeSync;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PreferenceStore;

import app.config.ConnectivityInfo;
import app.mdm.MdmCredentials;

import security.pinning.PinningManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * ManagedConfigManager looks for managed configs (AppRestrictions, i.e. login info),
 * and links the device once it finds them
 */
public class ManagedConfigManager {

    public static ManagedConfigManager instance;

    /**
     * Returns the cached manager, creating it on the first call; later calls ignore their context
     * argument.
     */
    public static ManagedConfigManager getInstance(Context context) {
        if (instance == null)
            instance = new ManagedConfigManager(context);

        return instance;
    }

    /**
     * Links the device with the given managed config.
     *
     * @return false if there is no config, true once the config has been applied
     */
    public static boolean applyConfig(ManagedConfigManager manager, ConnectivityInfo config) throws ApiException {

        // Steps run in a fixed order: version-upgrade check, device identifier, backend link,
        // member lookup, device add, then local flags. A failure in the link step therefore throws
        // before anything is marked linked.
        if (config != null) {

            String apiKey = config.apiKey;
            String secretKey = config.secretKey;
            String customerId = config.customerId;
            String externalId = config.externalId;

            // A null external ID is sent as an empty string, while the other three values pass
            // through as read. startSync only reaches this method after isConfigComplete has found
            // those three non-null. A missing alias becomes the "Supervised" network-time label.
            MdmCredentials<String, String, String, String> mdmCredentials =
                    new MdmCredentials<>(apiKey, secretKey, customerId, externalId != null ? externalId : "");

            //create it if it wasn't configured
            String alias = config.alias != null ? config.alias : manager.buildSupervisedLabel();

            //Try to link the device to the backend

            SyncHelper.checkAppVersionUpgrades(manager.context);

            //and make sure we have a phoneId
            DeviceUtils.ensureDeviceIdentifier(manager.context);

            //and now link
            ApiClient apiClient = ApiClient.getInstance(manager.context);
            try {
                String deviceToken = AppPreferences.getDeviceToken(manager.context);
                apiClient.linkDevice(manager.context, apiClient.buildLinkRequest(mdmCredentials.apiKey,
                        mdmCredentials.secretKey, mdmCredentials.customerId, mdmCredentials.externalId, deviceToken));
            } catch (JSONException e) {
                // JSON errors are wrapped with code 1, while I/O errors are printed and rethrown
                // as code 10 without a cause. In both cases ApplyTask then clears the stored
                // tokens.
                throw new ApiException(e, 1);
            } catch (IOException e) {
                e.printStackTrace();
                throw new ApiException(10, null);
            }


            //now make sure a member exists
            Member adminUser = EnrollmentManager.getMemberByUsername(manager.context, alias == null ? manager.buildSupervisedLabel() : alias);


            //add the given device
            EnrollmentManager.addDevice(manager.context, adminUser, mdmCredentials);

            // Once the member and device exist, crash reporting starts, the device is marked
            // linked, pinning is enabled, the account is initialized and installedFromMDM is
            // stored. Marking the device linked makes later startSync calls and broadcasts do
            // nothing.
            CrashReporter.init(manager.context);

            //set phone enrolled
            AppPreferences.setDeviceLinked(manager.context, true);

            PinningManager.getInstance(manager.context).enabled = true;

            EnrollmentManager.initializeAccount(manager.context);

            //managed config applied
            PreferenceStore.put(manager.context, "installedFromMDM", Boolean.TRUE);

            return true;

        } else {
            // startSync never gets here, because isConfigComplete rejects a null config.
            return false;
        }

    }

    /**
     * Set by register; unregister swallows any RuntimeException thrown while unregistering it.
     */
    public BroadcastReceiver receiver;
    /**
     * startSync creates a new task only when this is null or FINISHED.
     */
    public ApplyTask task;
    /**
     * Receives the config after applyConfig returns without throwing.
     */
    public DeviceStatusProvider store;
    public Context context;
    /**
     * Shared by reference with each ApplyTask. startSync does nothing while this list is empty, so
     * listeners must be present before register for the first sync to start.
     */
    public List<Listener> listeners = new ArrayList<>();

    public ManagedConfigManager(Context context) {
        // Keeps the application context so the singleton does not hold an Activity, though the
        // store is built with the context as passed.
        this.context = context.getApplicationContext();
        this.store = new DeviceStatusProvider(context, 16);
    }

    /**
     * Returns null only when the RestrictionsManager service is unavailable; otherwise missing
     * keys leave the matching string fields null.
     */
    public final ConnectivityInfo readRestrictions() {

        ConnectivityInfo config = null;

        RestrictionsManager restrictionsManager =
                (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

        if (restrictionsManager != null) {
            Bundle restrictions = restrictionsManager.getApplicationRestrictions();

            String apiKey = restrictions.getString("apiKey");
            String secretKey = restrictions.getString("secretKey");
            String customerId = restrictions.getString("customerId");
            String externalId = restrictions.getString("externalId");

            String alias = restrictions.getString("alias");
            // An empty alias becomes the device model. A missing alias stays null, and applyConfig
            // later replaces it with the supervised label.
            if (alias != null && alias.equals("")) {
                alias = Build.MODEL;
            }

            // Each permission flag stays true unless its key is present, in which case it is the
            // negation of AppHelpers.disablesScreen on the value.
            boolean locationPermission = true;

            if (restrictions.containsKey("displayLocationPermission")) {
                locationPermission = !com.google.firebase.messaging.AppHelpers.disablesScreen(restrictions.getString("displayLocationPermission"));
            }

            boolean readPhonePermission = true;

            if (restrictions.containsKey("displayReadPhoneStatePermission")) {
                readPhonePermission = !com.google.firebase.messaging.AppHelpers.disablesScreen(restrictions.getString("displayReadPhoneStatePermission"));
            }

            boolean usageAccessPermission = true;

            if (restrictions.containsKey("displayUsageAccessPermission")) {
                usageAccessPermission = !com.google.firebase.messaging.AppHelpers.disablesScreen(restrictions.getString("displayUsageAccessPermission"));
            }

            config = new ConnectivityInfo();
            config.apiKey = apiKey;
            config.secretKey = secretKey;
            config.customerId = customerId;
            config.externalId = externalId;
            config.alias = alias;
            config.showLocationPermission = locationPermission;
            config.showPhoneStatePermission = readPhonePermission;
            config.showUsageAccessPermission = usageAccessPermission;
        }

        return config;
    }

    /**
     * External ID and alias are optional; the API key, secret key and customer ID must all be
     * non-null.
     */
    public final boolean isConfigComplete(ConnectivityInfo config) {
        return config != null && config.apiKey != null && config.secretKey != null && config.customerId != null;
    }

    /**
     * Starts linking only when the config is complete, the device is unlinked, no task is
     * unfinished and at least one listener exists. Otherwise it returns silently.
     */
    public final void startSync() {
        ConnectivityInfo config = readRestrictions();

        if (isConfigComplete(config) && !AppPreferences.isDeviceLinked(context) &&
                (task == null || task.getStatus() == AsyncTask.Status.FINISHED) && !listeners.isEmpty()) {
            task = new ApplyTask(context, listeners, config);
            // Uses the shared thread pool rather than AsyncTask's default serial executor, so the
            // task does not queue behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }
    }

    /**
     * Formats the network time as year-month-day hour:minute:second in the default time zone,
     * after the word Supervised.
     */
    public final String buildSupervisedLabel() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "Supervised " + df.format(NetworkTimeSync.getInstance(context).getNetworkTime());
    }

    /**
     * Removes only the first entry that is the same object, compared by identity rather than
     * equals. Breaking right after the removal keeps the ArrayList iterator from throwing
     * ConcurrentModificationException.
     */
    public void removeListener(Listener listener) {
        for (Listener l : listeners) {
            if (l == listener) {
                listeners.remove(l);
                break;
            }
        }
    }

    /**
     * Registers first, then checks the current restrictions at once, so a config present before
     * registration is not missed.
     */
    public void register() {

        receiver = new RestrictionReceiver(this);

        IntentFilter restrictionFilter =
                new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        context.registerReceiver(receiver, restrictionFilter);

        startSync();
    }

    /**
     * cancel(true) interrupts the worker thread. Once the task is cancelled, AsyncTask skips
     * onPostExecute, so listeners get neither onSuccess nor onFailure.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(receiver);
        } catch (RuntimeException ignored) {
        }
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * ApplyTask calls each callback on the main thread.
     */
    public interface Listener {
        void onRequestStarted();

        void onSuccess();

        void onFailure(ApiException error);
    }

    /**
     * Inner class so it can reach the manager's store and context. It holds its constructor
     * context and listener list only weakly, and skips work or callbacks if they are gone.
     */
    public class ApplyTask extends AsyncTask<Void, Void, Boolean> {

        public ConnectivityInfo config;
        public WeakReference<Context> contextRef;
        public WeakReference<List<Listener>> listenersRef;

        /**
         * Set in the background when applyConfig throws; onPostExecute checks it before the
         * result.
         */
        public ApiException error;

        public ApplyTask(Context context, List<Listener> listeners, ConnectivityInfo config) {
            this.contextRef = new WeakReference<>(context);
            this.listenersRef = new WeakReference<>(listeners);
            this.config = config;
        }

        @Override
        public Boolean doInBackground(Void... args) {
            // The weak context is only checked for presence; the calls below use the manager's own
            // context.
            Context context = contextRef.get();

            boolean result = false;
            if (context != null) {
                try {
                    result = applyConfig(ManagedConfigManager.this, config);

                    // Skipped when applyConfig throws.
                    store.writeManagedConfiguration(config);
                } catch (ApiException e) {
                    // Any ApiException clears the stored access and refresh tokens to empty
                    // strings and keeps the error for onPostExecute.
                    AppPreferences.setAccessToken(ManagedConfigManager.this.context, "");
                    AppPreferences.setRefreshToken(ManagedConfigManager.this.context, "");
                    this.error = e;
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Listeners get onFailure when error is set and onSuccess when the result is true.
            // They get no callback when the context was gone and the result stayed false.
            List<Listener> listeners = listenersRef.get();
            if (listeners != null) {
                for (Listener listener : listeners) {
                    if (error != null) {
                        listener.onFailure(error);
                    } else if (success) {
                        listener.onSuccess();
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so onRequestStarted precedes onSuccess or
            // onFailure.
            super.onPreExecute();
            List<Listener> listeners = listenersRef.get();
            if (listeners != null) {
                for (Listener listener : listeners) {
                    listener.onRequestStarted();
                }
            }
        }
    }

}
