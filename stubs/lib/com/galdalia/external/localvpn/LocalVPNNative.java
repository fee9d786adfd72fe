// Stand-in for the local VPN's native packet engine (a JNI library that can't be had here).
// It reads no tunnel and sees no packets: run returns at once; the Java side around it runs.
// Tests hand packets to ServiceLocalVPN.onPacket, the call the engine makes for each connection.
package com.galdalia.external.localvpn;

public class LocalVPNNative {

    /** Makes an engine and returns its handle. */
    public static long jni_init(int sdk) {
        return 1;
    }

    /** Serves the tunnel fd until jni_stop; here it returns at once. */
    public static void jni_run(long handle, int tun, boolean fwd53, int slot) {
    }

    public static void jni_stop(long handle) {
    }

    public static void jni_done(long handle) {
    }

    public static void jni_set_interface_type(long handle, int type) {
    }
}
