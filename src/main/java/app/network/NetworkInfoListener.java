package app.network;

import app.telemetry.NetworkSnapshot;

/**
 * Told the network the device is on whenever it changes; null when there is none.
 */
public interface NetworkInfoListener {

    void onNetworkInfo(NetworkSnapshot snapshot);
}
