package security.pinning;

import android.content.Context;

/**
 * Whether certificate pinning is on for this device; it is switched on once the device is linked.
 */
public class PinningManager {

    public static PinningManager instance;

    public boolean enabled;

    public static PinningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PinningManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
