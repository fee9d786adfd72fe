package sync;

/**
 * A screen that is told when the sync state changes.
 */
public interface SyncStateListener {
    void onSyncStateChanged();
}
