/*
 * Contract for scanners that return alert records for a connection, given its ID, type, device ID
 * and app context, and that can be reset.
 */
package app.scan;

import java.util.List;

import network.ConnectionType;

import app.record.AlertRecord;

public interface RiskScanner {

    List<AlertRecord> scan(long connectionId, ConnectionType type, String deviceId, String appContext);

    void reset();
}
