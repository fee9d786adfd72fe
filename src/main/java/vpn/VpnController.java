package vpn;

import android.content.Context;

import com.galdalia.external.localvpn.ServiceLocalVPN;

import app.errors.VpnStartException;
import app.lock.AppLockWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * What the local VPN blocks: the packages of the active block schedules, or the whole device.
 * ServiceLocalVPN asks it per connection.
 */
public class VpnController {
    public static VpnController instance;

    public final Context context;
    public List<String> blockedPackages = new ArrayList<>();
    public boolean blockDevice = false;

    public VpnController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VpnController getInstance(Context context) {
        if (instance == null) {
            instance = new VpnController(context);
        }
        return instance;
    }

    /**
     * The setting is kept either way; type 1 tells that the VPN permission is gone, so the VPN
     * can't apply it.
     */
    public void setBlockedPackages(List<String> packages) throws VpnStartException {
        blockedPackages = new ArrayList<>(packages);
        checkPermission();
    }

    public void setBlockDevice(boolean block) throws VpnStartException {
        blockDevice = block;
        checkPermission();
    }

    /**
     * This app and the package the lock screen last unlocked always pass.
     */
    public boolean isBlocked(String packageName) {
        if (packageName == null || packageName.equals(context.getPackageName())
                || packageName.equals(AppLockWatcher.unlockedPackage)) {
            return false;
        }
        return blockDevice || blockedPackages.contains(packageName);
    }

    private void checkPermission() throws VpnStartException {
        if (!ServiceLocalVPN.isPermissionGranted(context)) {
            throw new VpnStartException(1);
        }
    }
}
