/*
 * Resolves a package name to its uid through PackageManager, then fetches that uid's network stats
 * buckets from native code for WiFi or mobile data and copies them into a list. An unknown package
 * or a null native result makes the method return null.
 */
package com.galdalia.external.localvpn.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class LocalVPNStatsManager implements ILocalVPNStatsManager {

    private native LocalVPNNetworkStatsBucket[] jni_get_wifi_network_stats(long appId);

    private native LocalVPNNetworkStatsBucket[] jni_get_mobile_data_network_stats(long appId);

    @Override
    public List<LocalVPNNetworkStatsBucket> dumpNetworkStats(Context context, InterfaceType interfaceType, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // An unknown package throws NameNotFoundException, which is swallowed so the method
            // falls through to return null.
            ApplicationInfo  appInfo = packageManager.getApplicationInfo(packageName, 0);
            LocalVPNNetworkStatsBucket[] localVPNNetworkStatsBucketArray = null;
            // A null interfaceType matches neither branch, leaving the array null.
            if (interfaceType == ILocalVPNStatsManager.InterfaceType.WIFI) {
                localVPNNetworkStatsBucketArray = jni_get_wifi_network_stats(appInfo.uid);
            } else if (interfaceType == ILocalVPNStatsManager.InterfaceType.MOBILE) {
                localVPNNetworkStatsBucketArray = jni_get_mobile_data_network_stats(appInfo.uid);
            }
            // An empty native array still yields an empty list, not null.
            if (localVPNNetworkStatsBucketArray != null) {
                List<LocalVPNNetworkStatsBucket> localVPNNetworkStatsBucketList = new ArrayList<>();
                for (int i=0; i < localVPNNetworkStatsBucketArray.length; i++) {
                    localVPNNetworkStatsBucketList.add(localVPNNetworkStatsBucketArray[i]);
                }
                return localVPNNetworkStatsBucketList;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
