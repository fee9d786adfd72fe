/*
 * Holds the ScanHost most recently given through onUpdate and clears it on onRefresh; it adds no
 * other behaviour of its own.
 */
package app.apps;

import app.blocking.RuleObserver;
import app.blocking.ScanHost;
import app.cache.Cache;

public class ScanListenerHolder implements RuleObserver, Cache {

    public static ScanListenerHolder instance;

    public ScanHost listener;

    @Override
    public void onUpdate(ScanHost listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        this.listener = null;
    }
}
