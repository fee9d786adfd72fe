package app.errors;

/**
 * The local VPN could not take a new setting. type 1: the VPN permission was taken back, i.e. the
 * user removed the VPN.
 */
public class VpnStartException extends Exception {
    public final int type;

    public VpnStartException(int type) {
        super("VPN start failed: " + type);
        this.type = type;
    }
}
