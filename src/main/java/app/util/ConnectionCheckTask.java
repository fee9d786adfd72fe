package app.util;

/**
 * Unlinks or deletes this device on the server and reports the outcome to its listener.
 */
public class ConnectionCheckTask {

    public interface ConnectionCheckListener {
        void onCheckStarted();

        /** result is null on success, else the error text. */
        void onResult(String result);
    }
}
