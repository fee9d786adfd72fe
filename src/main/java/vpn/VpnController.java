package vpn;

import android.content.Context;

/**
 * Controls the local VPN.
 */
public class VpnController {

    public static VpnController instance;

    public final Context context;

    public VpnController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VpnController getInstance(Context context) {
        if (instance == null) {
            instance = new VpnController(context);
        }
        return instance;
    }
}
