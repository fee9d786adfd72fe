/*
 * Builds the setting and status observers for this device and adds them to the inherited observers
 * list, all sharing observerThread. Each observer reports to one shared ConfigSyncHandler.
 * Observers tied to a check also report to a second handler that wraps that check's single shared
 * instance. Which observers are added depends on the Android API level and, for some, on
 * permission and build checks. registerObservers only fills the list and starts nothing itself.
 */
package startup;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;

import app.apps.AccessibilityCheck;
import app.apps.AppUsageCheck;
import app.apps.DevelopmentModeCheck;
import app.apps.ShowPasswordCheck;
import app.apps.UnknownSourceInstallCheck;
import app.build.BuildChecks;
import app.callback.JsonCallback;
import app.camera.FineLocationPermissionMonitor;
import app.camera.ReadCallLogPermissionMonitor;
import app.camera.ReadPhoneStatePermissionMonitor;
import app.devicesync.ConfigSyncHandler;
import app.monitor2.AppUsageMonitor;
import app.monitor2.PowerSaverMonitor;
import app.monitor2.VpnMonitor;
import app.observer.ObserverManager;
import app.roaming.DataRoamingCollector;
import app.settings.BluetoothSettingObserver;
import app.settings.DevelopmentSettingObserver;
import app.settings2.AccessibilityStatus;
import app.settings2.InstallSourceStatus;
import app.util.AppPreferences;
import app.util.PermissionUtils;

import settings.DisplaySetting;
import settings.ScreenTimeoutSetting;
import settings.ShowPasswordSetting;

import settingstate.AutoTimeSetting;
import settingstate.AutoTimeZoneSetting;
import settingstate.DataRoamingSetting;
import settingstate.UsbDebugSetting;
import settingstate.WifiSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ComponentInitializer extends ObserverManager {

    public ComponentInitializer(Context context) {
        super(context);
    }

    @Override
    public void registerObservers() {
        // This one handler is reused as the first callback of every observer below.
        ConfigSyncHandler configSyncHandler = new ConfigSyncHandler(context, 0);
        // The Bluetooth, display and screen-timeout observers report only to the shared handler.
        observers.add(new BluetoothSettingObserver(context, observerThread, Collections.singletonList(configSyncHandler)));

        ArrayList<JsonCallback> showPasswordCallbacks = new ArrayList<>();
        showPasswordCallbacks.add(configSyncHandler);
        // Creates the shared check on first registration, so repeated calls reuse the same
        // instance instead of replacing it.
        if(ShowPasswordCheck.instance == null){
            ShowPasswordCheck.instance = new ShowPasswordCheck();
        }
        // The second callback routes changes to the show-password check as well as to the general
        // sync handler.
        showPasswordCallbacks.add(new ConfigSyncHandler(ShowPasswordCheck.instance));

        observers.add(new ShowPasswordSetting(context, observerThread,
                showPasswordCallbacks));

        observers.add(new DisplaySetting(context, observerThread,
                Collections.singletonList(configSyncHandler)));

        observers.add(new ScreenTimeoutSetting(context, observerThread,
                Collections.singletonList(configSyncHandler)));

        int androidVersion = Build.VERSION.SDK_INT;

        ArrayList<JsonCallback> developmentCallbacks = new ArrayList<>();
        developmentCallbacks.add(configSyncHandler);
        if(DevelopmentModeCheck.instance == null){
            DevelopmentModeCheck.instance = new DevelopmentModeCheck();
        }
        developmentCallbacks.add(new ConfigSyncHandler(DevelopmentModeCheck.instance));
        observers.add(new DevelopmentSettingObserver(context, observerThread, developmentCallbacks));

        // These four require API 17 or newer; on older devices they are skipped entirely.
        if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            observers.add(new WifiSetting(context, observerThread,
                    Collections.singletonList(configSyncHandler)));

            // Auto time zone alone gets an extra handler, built from the context with argument 2,
            // alongside the shared one.
            observers.add(new AutoTimeZoneSetting(context, observerThread, Arrays
                    .asList(configSyncHandler, new ConfigSyncHandler(context, 2))));

            observers.add(new AutoTimeSetting(context, observerThread,
                    Collections.singletonList(configSyncHandler)));

            observers.add(new UsbDebugSetting(context, observerThread,
                    Collections.singletonList(configSyncHandler)));
        }

        ArrayList<JsonCallback> installSourceCallbacks = new ArrayList<>();
        installSourceCallbacks.add(configSyncHandler);
        if(UnknownSourceInstallCheck.instance == null){
            UnknownSourceInstallCheck.instance = new UnknownSourceInstallCheck();
        }
        installSourceCallbacks.add(new ConfigSyncHandler(UnknownSourceInstallCheck.instance));
        observers.add(new InstallSourceStatus(context, observerThread, installSourceCallbacks));


        // True only when the stored setup step is exactly 5. It is passed to the accessibility
        // observer and read again before the API 21 observers.
        boolean isAppInSetupState = AppPreferences.getSetupUserStep(context) == 5;
        ArrayList<JsonCallback> accessibilityCallbacks = new ArrayList<>();
        accessibilityCallbacks.add(configSyncHandler);
        if(AccessibilityCheck.instance == null){
            AccessibilityCheck.instance = new AccessibilityCheck();
        }
        accessibilityCallbacks.add(new ConfigSyncHandler(AccessibilityCheck.instance));
        observers.add(new AccessibilityStatus(context, observerThread,
                isAppInSetupState, accessibilityCallbacks));


        // Exactly one roaming observer or none is added. API 17 to 21 gets DataRoamingSetting, API
        // 22 and up gets DataRoamingCollector, and below 17 neither; for example, API 21 takes the
        // first branch and API 22 the second.
        if (androidVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && androidVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {
            observers.add(new DataRoamingSetting(context, observerThread,
                    Collections.singletonList(configSyncHandler)));
        } else if (androidVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            observers.add(new DataRoamingCollector(context, observerThread,
                    Collections.singletonList(configSyncHandler)));
        }

        if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
            isAppInSetupState = AppPreferences.getSetupUserStep(context) == 5;
            // This list holds the shared handler and the app-usage check. It is also passed to the
            // phone-state, call-log and location monitors, so they report to that same check.
            ArrayList<JsonCallback> appUsageCallbacks = new ArrayList<JsonCallback>();
            appUsageCallbacks.add(configSyncHandler);
            if(AppUsageCheck.instance == null){
                AppUsageCheck.instance = new AppUsageCheck();
            }
            appUsageCallbacks.add(new ConfigSyncHandler(AppUsageCheck.instance));
            observers.add(new AppUsageMonitor(context, observerThread, isAppInSetupState, appUsageCallbacks));

            // The phone-state and call-log monitors need their permission to have been requested
            // and a supported build; the location monitor needs only the build check.
            if (PermissionUtils.isPhoneStateRequested(context) && BuildChecks.isSupported()) {
                observers.add(new ReadPhoneStatePermissionMonitor(context, observerThread,
                        isAppInSetupState, appUsageCallbacks));
            }

            if (PermissionUtils.hasCallLogRequested(context) && BuildChecks.isSupported()) {
                observers.add(new ReadCallLogPermissionMonitor(context, observerThread,
                        isAppInSetupState, appUsageCallbacks));
            }

            if (BuildChecks.isSupported()) {
                observers.add(new FineLocationPermissionMonitor(context, observerThread,
                        isAppInSetupState, appUsageCallbacks));
            }
            observers.add(new PowerSaverMonitor(context, observerThread, Collections.singletonList(configSyncHandler)));
        }

        // A separate API 21 block in which the VPN monitor gets only the shared sync handler.
        if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
            isAppInSetupState = AppPreferences.getSetupUserStep(context) == 5;
            observers.add(new VpnMonitor(context, observerThread, isAppInSetupState, Collections.singletonList(configSyncHandler)));
        }

    }


}
