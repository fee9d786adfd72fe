/*
 * Static helpers that gather device facts: app version, Android release, storage sizes, CPU
 * details, telephony presence, the wlan0 MAC address and a boot time estimated from network time.
 * Storage helpers switch between the int StatFs getters below API 18 and the long ones above, and
 * the per-volume maps skip the primary volume. The methods share no state.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import app.time.NetworkTimeSync;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SystemInfo {
    public static String getAppVersion(Context context) {
        // Kept when the package lookup throws NameNotFoundException.
        String version = "1.0.1";     // Default version
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch(PackageManager.NameNotFoundException e1) {
        }
        return version;
    }

    public static long getFreeSpace(String path) {
        long result = 0;

        StatFs stat = new StatFs(path);
        if (Build.VERSION.SDK_INT < 18) {
            // Both factors are cast to long before multiplying, since e.g. 4096-byte blocks times
            // 1,000,000 blocks is 4,096,000,000, beyond int range.
            long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
            result = bytesAvailable;
        } else {
            result = stat.getAvailableBytes();
        }

        return result;
    }

    public static String getCpuInfo(Context context) throws IOException {
        String[] command = {"/system/bin/cat", "/proc/cpuinfo"};
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        InputStream is = null;
        HashMap<String,String> cpuInfoMap = new HashMap<>();
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            Process p = processBuilder.start();
            is = p.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line = reader.readLine()) != null) {
                //Split each line by :, to get the key value pair.
                String[] pair = line.split(":");
                // A line without ":" has no pair[1], so the exception is swallowed and the line
                // skipped; a value containing ":" keeps only the text up to its next colon.
                try {
                    //Store the Key value pair in a map, so it can be used later.
                    cpuInfoMap.put(pair[0].trim(), pair[1].trim());
                } catch(Exception e) {

                }
            }

            reader.close();
        } catch(IOException e) {
        }

        // The cpuinfo "Hardware" value is stored as Processor and its "Processor" value as
        // Arquitecture; keys missing from cpuinfo, including after a failed read, are left out.
        HashMap<String,String> values = new HashMap<>();
        if (cpuInfoMap.containsKey("Hardware"))  // only -> info for : Processor
            values.put("Processor", cpuInfoMap.get("Hardware"));
        if (cpuInfoMap.containsKey("Processor"))        // only -> info for : Arquitecture
            values.put("Arquitecture", cpuInfoMap.get("Processor"));

        InputStreamReader ir = null;
        FileInputStream fis = null;
        BufferedReader input = null;
        try {
            File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            fis = new FileInputStream(file);
            ir = new InputStreamReader(fis);
            input = new BufferedReader(ir);
            String line = "";
            // Skips leading blank lines; if the file holds only blank lines, line ends null and
            // Long.parseLong throws.
            while (line != null &&  "".equals(line)) {
                line = input.readLine();
            }
            // The file gives kHz, so dividing by 1000 yields MHz, e.g. 2016000 becomes 2016.
            long clockSpeedMhz = Long.parseLong(line) / 1000;
            try { input.close(); } catch (Exception e) { }
            try { ir.close(); } catch (Exception e) { }
            try { fis.close(); } catch (Exception e) { }
            if (clockSpeedMhz > 0)
                values.put("MaxFreqMhz", String.valueOf(clockSpeedMhz));
        } catch (Exception e) {
            // Unlike the cpuinfo read, any failure here, such as a missing frequency file, reaches
            // the caller.
            throw e;
        } finally {
            try { input.close(); } catch (Exception e) { }
            try { ir.close(); } catch (Exception e) { }
            try { fis.close(); } catch (Exception e) { }
        }

        // Cores is added whenever the method gets this far; the result is the map's toString, e.g.
        // "{Cores=8, MaxFreqMhz=2016}" in HashMap order.
        values.put("Cores", String.valueOf(Runtime.getRuntime().availableProcessors()));

        if (values.size() == 0)
            return null;
        return values.toString();
    }

    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static long getTotalSpace(String path) {
        long result = 0;

        StatFs stat = new StatFs(path);
        long blockSize = 0;
        long totalBlocks = 0;
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        } else {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        // Below API 18 the int getters are widened to long on assignment, so the product is
        // computed in long.
        result = totalBlocks * blockSize;

        return result;
    }

    public static HashMap<String,Long> getStorageTotalSpaces(Context context) {
        HashMap<String,Long> result = new HashMap<>();

        // Index 0 of getExternalFilesDirs is the primary volume and is skipped, as are null
        // entries; each key is the path cut just before "Android", e.g.
        // "/storage/1234-ABCD/Android/data/app/files" becomes "/storage/1234-ABCD/".
        if (Build.VERSION.SDK_INT > 19) {
            File[] files = ContextCompat.getExternalFilesDirs(context, null);
            for (int i=1;i<files.length;i++) {
                if (files[i] !=null) {
                    int index = files[i].getAbsolutePath().indexOf("Android");
                    String basePath = files[i].getAbsolutePath().substring(0, index);
                    long totalSpace = getTotalSpace(basePath);
                    result.put(basePath, totalSpace);
                }
            }
        }

        return result;
    }

    public static HashMap<String,Long> getStorageFreeSpaces(Context context) {
        HashMap<String,Long> result = new HashMap<>();

        // Same volume selection and path keys as getStorageTotalSpaces, with free bytes as values.
        if (Build.VERSION.SDK_INT > 19) {
            File[] files = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < files.length; i++) {
                if (files[i] != null) {
                    int index = files[i].getAbsolutePath().indexOf("Android");
                    String basePath = files[i].getAbsolutePath().substring(0, index);
                    long freeSpace = getFreeSpace(basePath);
                    result.put(basePath, freeSpace);
                }
            }
        }

        return result;
    }

    public static long getNetworkBootTime(Context context) {
        // Subtracts milliseconds since boot, deep sleep included, from the network time, e.g.
        // 1,000,000 minus 400,000 gives 600,000, the boot instant on the network clock.
        return NetworkTimeSync.getInstance(context).getNetworkTime() - SystemClock.elapsedRealtime();
    }

    /**
     * Returns the MAC address of the wlan0 interface.
     * @return mac address, or empty string when the interface has none
     */
    public static String getMacAddress(Context context) throws SocketException {
        String interfaceName = "wlan0";
        byte[] macBytes = null;

        // Below API 23 the MAC comes from the Wi-Fi connection info, and null is returned when
        // there is no Wi-Fi service.
        if (Build.VERSION.SDK_INT < 23) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return wifiManager.getConnectionInfo().getMacAddress();
            }

            return null;
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0, in any letter case, is used; the first match
                // returns, and no match falls through to the empty string.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) continue;
                macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (int idx = 0; idx < macBytes.length; idx ++) {
                    // Each byte becomes two uppercase hex digits with colons between, so bytes
                    // 0x02 and 0xAB give "02:AB"; %X prints a byte as unsigned.
                    macAddress.append(String.format("%02X%s", macBytes[idx], (idx < macBytes.length - 1) ? ":" : ""));
                }
                return macAddress.toString();
            }
        } catch (Exception e) {
            throw e;
        }

        return "";
    }

    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

}
