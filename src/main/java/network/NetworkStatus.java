package network;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkStatus {

    /** Whether the active network may charge for data. */
    public static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.isActiveNetworkMetered();
    }
}
