package com.galdalia.external.localvpn.stats;

/**
 * One bucket of an app's traffic counters, made and filled by the native packet engine.
 */
public class LocalVPNNetworkStatsBucket {
}
