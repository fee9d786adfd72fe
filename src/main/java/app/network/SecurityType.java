package app.network;

/**
 * The security of a Wi-Fi network, from the capabilities its access point announces.
 */
public enum SecurityType {
    OPEN("Open"),
    WEP("WEP"),
    WPA("WPA"),
    UNKNOWN("Unknown");

    public final String label;

    SecurityType(String label) {
        this.label = label;
    }

    /** E.g. "[WPA2-PSK-CCMP][ESS]" is WPA and "[ESS]" open; null (not seen in a scan) is unknown. */
    public static SecurityType fromCapabilities(String capabilities) {
        if (capabilities == null) {
            return UNKNOWN;
        } else if (capabilities.contains("WEP")) {
            return WEP;
        } else if (capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("SAE")
                || capabilities.contains("EAP")) {
            return WPA;
        }
        return OPEN;
    }
}
