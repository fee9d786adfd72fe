package restrictions;

import android.os.Binder;

/**
 * The callback that RestrictionsBackportService.requestStatus sends across as a binder.
 */
public interface RestrictionsCallback {
    abstract class Stub extends Binder implements RestrictionsCallback {
    }
}
