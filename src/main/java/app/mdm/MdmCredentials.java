package app.mdm;

/**
 * The credentials a managed configuration (MDM) gives for linking the device.
 */
public class MdmCredentials<A, B, C, D> {
    public final A apiKey;
    public final B secretKey;
    public final C customerId;
    public final D externalId;

    public MdmCredentials(A apiKey, B secretKey, C customerId, D externalId) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.customerId = customerId;
        this.externalId = externalId;
    }
}
