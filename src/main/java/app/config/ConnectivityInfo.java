package app.config;

/**
 * The managed configuration (MDM app restrictions): the credentials that link the device, the
 * member's alias, and which permissions the setup offers (each true unless the configuration
 * hides it).
 */
public class ConnectivityInfo {

    public String apiKey;
    public String secretKey;
    public String customerId;
    public String externalId;
    public String alias;
    public boolean showLocationPermission;
    public boolean showPhoneStatePermission;
    public boolean showUsageAccessPermission;
}
