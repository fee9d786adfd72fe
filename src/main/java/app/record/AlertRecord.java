/*
 * Mutable holder for an alert row, with public fields, a constructor for the core fields and a
 * copy constructor.
 */
package app.record;

import network.ConnectionType;

public class AlertRecord {

    public Long rowId;
    public String id;
    public String type;
    public Long timestamp;
    public Long locationId;
    public ConnectionType connectionType;
    public String data;
    public String label;
    public String description;
    public String details;
    public String extra;

    public AlertRecord() {
    }

    /**
     * rowId, label, description, details and extra are left null by this constructor.
     */
    public AlertRecord(String id, String type, Long timestamp, Long locationId, ConnectionType connectionType, String data) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.locationId = locationId;
        this.connectionType = connectionType;
        this.data = data;
    }

    /**
     * Copies each field as a reference, so both objects share the same ConnectionType, Long and
     * String values, and a null source throws NullPointerException.
     */
    public AlertRecord(AlertRecord source) {
        this.rowId = source.rowId;
        this.id = source.id;
        this.type = source.type;
        this.timestamp = source.timestamp;
        this.locationId = source.locationId;
        this.connectionType = source.connectionType;
        this.data = source.data;
        this.label = source.label;
        this.description = source.description;
        this.details = source.details;
        this.extra = source.extra;
    }

}
