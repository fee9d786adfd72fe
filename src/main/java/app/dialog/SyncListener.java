package app.dialog;

public interface SyncListener {
}
