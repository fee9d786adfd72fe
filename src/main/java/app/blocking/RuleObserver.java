package app.blocking;

/**
 * Told when the rules are (re)loaded, and when their host goes away.
 */
public interface RuleObserver {

    void onUpdate(ScanHost host);

    void onRefresh();
}
