package network;

/**
 * The kind of connection traffic is counted for. label is the text stored with a snapshot.
 */
public enum ConnectionType {
    WIFI("Wifi"),
    MOBILE_DATA("MobileData"),
    TETHERING("Tethering");

    public final String label;

    ConnectionType(String label) {
        this.label = label;
    }
}
