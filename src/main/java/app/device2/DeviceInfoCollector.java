/*
 * Fills a UsageSnapshot with device readings, and builds and sends attestation requests.
 * fillDeviceInfo reads the MAC address, CPU info, total memory, telephony presence and device ID,
 * external and other storage totals, and battery health, writing each into the snapshot field
 * named in the code. Every read except battery health has its own try block, so a failure there is
 * logged through CrashReporter and the remaining reads still run. buildNonce makes a
 * random-prefixed byte array from a hardware ID. A caller can pass that array as the nonce to
 * fetchAttestation, which blocks on a SafetyNet attest task and returns its JWS string.
 */
package app.device2;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.crash.CrashReporter;
import app.device.UsageSnapshot;
import app.util.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Collects device details (memory, telephony, storage, battery and more)
 * into a {@link UsageSnapshot}, builds attestation nonces and requests
 * attestation results.
 */
public class DeviceInfoCollector {

    public static void fillDeviceInfo(Context context, UsageSnapshot snapshot) {

        // Computed once up front and used only to gate the device-ID read below, so without
        // READ_PHONE_STATE appName keeps whatever value it had.
        boolean canAccessPhoneInfo
                = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        // Each read has its own try block, so an exception in one step is logged under its own tag
        // and the later steps still run.
        try {

            // The value from getMacAddress is stored in region.
            snapshot.region = SystemInfo.getMacAddress(context);

        } catch (Exception ex) {
            CrashReporter.logThrowable(context, "JSON_EXCEPTION_03", ex);
        }

        try {
            String cpuInfo = SystemInfo.getCpuInfo(context);
            // A null CPU string leaves any earlier carrier value in place instead of clearing it.
            if (cpuInfo != null) {
                snapshot.carrier = cpuInfo;
            }
        } catch (Exception ex) {
            CrashReporter.logThrowable(context, "JSON_EXCEPTION_04", ex);
        }

        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills memInfo in place, and totalMem is the device's total RAM in
            // bytes.
            actManager.getMemoryInfo(memInfo);
            snapshot.rxBytes = memInfo.totalMem;
        } catch (Exception ex) {
            CrashReporter.logThrowable(context, "JSON_EXCEPTION_05", ex);
        }

        try {
            boolean hasTelephony = SystemInfo.hasTelephony(context);
            snapshot.active = hasTelephony;
            // active is written whenever hasTelephony returns, but appName is written only when
            // the device has telephony and the permission was granted.
            if (hasTelephony && canAccessPhoneInfo) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                snapshot.appName = tm.getDeviceId();
            }
        } catch (Exception ex) {
            // From API 26 on, exceptions from this step are dropped without logging; below 26 they
            // are reported.
            if (Build.VERSION.SDK_INT < 26) {
                CrashReporter.logThrowable(context, "JSON_EXCEPTION_06", ex);
            }
        }

        String batteryHealthState = null;

        try {
            String storageState = Environment.getExternalStorageState();
            // Only mounted or read-only-mounted external storage gets a size; any other state,
            // such as removed or unmounted, sets txBytes to null.
            if (storageState.equals(Environment.MEDIA_MOUNTED)
                    || storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                snapshot.txBytes = SystemInfo.getTotalSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                snapshot.txBytes = null;
            }
        } catch (Exception ex) {
            CrashReporter.logThrowable(context, "JSON_EXCEPTION_08", ex);
        }

        try {
            HashMap<String, Long> storage = SystemInfo.getStorageTotalSpaces(context);
            // HashMap has no defined iteration order, so with several entries uid takes whichever
            // value the iterator yields first; with one entry it takes that entry's value.
            if (storage.size() > 0) {
                Iterator it = storage.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, Long> pair = (Map.Entry) it.next();
                    snapshot.uid = pair.getValue();
                }
            } else if (snapshot.uid != null) {
                snapshot.uid = -1L;
            }
        } catch (Exception ex) {
            CrashReporter.logThrowable(context, "JSON_EXCEPTION_09", ex);
        }

        // Registering a null receiver for the sticky battery broadcast returns the last
        // ACTION_BATTERY_CHANGED intent without keeping a registration. This step has no try
        // block, so an exception here ends fillDeviceInfo.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            // A missing health extra yields -1, which no case matches, so it falls to default and
            // gives null.
            int status = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            switch (status) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    batteryHealthState = "Cold";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    batteryHealthState = "Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    batteryHealthState = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    batteryHealthState = "OverHeat";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    batteryHealthState = "OverVoltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    batteryHealthState = "UnspecifiedFailure";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    batteryHealthState = "Unknown";
                    break;
                default:
                    batteryHealthState = null;
            }
        }
        // Assigned on every call, so a null result (no intent, or an unmatched code) overwrites
        // any earlier model value.
        snapshot.model = batteryHealthState;
    }

    /**
     * Lays out 24 SecureRandom bytes followed by hardwareId encoded in the platform default
     * charset; for example, "abc" gives 27 bytes. Each call draws fresh random bytes, so two
     * nonces for the same ID differ. A null hardwareId throws NullPointerException, and null is
     * returned only if a write throws IOException.
     */
    public static byte[] buildNonce(String hardwareId) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        try {
            outputStream.write(nonce);
            outputStream.write(hardwareId.getBytes());
        } catch (IOException e) {
            return null;
        }
        return outputStream.toByteArray();
    }

    /**
     * Blocks the calling thread until SafetyNet finishes, and Tasks.await must not run on the main
     * thread. A failed task surfaces as ExecutionException from await. On success the method
     * returns the response's JWS string, otherwise null.
     */
    public static String fetchAttestation(Context context, byte[] nonce, String apiKey) throws InterruptedException, ExecutionException {

        // Block until the attestation task completes
        Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(context).attest(nonce, apiKey);
        Tasks.await(task);

        if (task.isSuccessful()) {
            return task.getResult().getJwsResult();
        }
        return null;
    }


}
