package com.galdalia.external.localvpn.stats;

import android.content.Context;

import java.util.List;

/**
 * Callers must handle a null list, because LocalVPNStatsManager returns null when the package or
 * interface type yields no data.
 */
public interface ILocalVPNStatsManager {

    /** Enumerates the different possible network types. */
    public static enum InterfaceType {
        /** A (usually local area) wireless network, like WiFi */
        WIFI,

        /** A (usually metered) data-plan-enabled mobile network. */
        MOBILE
    }

    /**
     * Returns the network stats buckets recorded for the given package on the given interface type.
     */
    public List<LocalVPNNetworkStatsBucket> dumpNetworkStats(Context context, InterfaceType interfaceType, String packageName);
}
