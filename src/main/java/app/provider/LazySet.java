/*
 * Provider that turns a collection of element providers into one set, calling each provider once
 * on the first get and then returning that cached result.
 */
package app.provider;

import app.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LazySet<T> implements Provider<Set<T>> {
    public volatile Set<T> resolved = null;
    public volatile Set<Provider<T>> pending;

    public LazySet(Collection<Provider<T>> pending) {
        this.pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.pending.addAll(pending);
    }

    @Override
    public Set<T> get() {
        // Double-checked locking: resolved is volatile, so a thread that sees it non-null skips
        // the lock entirely. Setting pending to null after resolving lets the element providers be
        // released.
        if(resolved == null) {
            synchronized (this) {
                if(resolved == null) {
                    Set<T> result = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    synchronized (LazySet.this) {
                        for(Provider<T> entry : pending) {
                            // The set is backed by ConcurrentHashMap, so a provider returning null
                            // throws here, and equal values from different providers collapse into
                            // one element.
                            result.add(entry.get());
                        }
                        resolved = result;
                        pending = null;
                    }
                }
            }
        }

        return Collections.unmodifiableSet(resolved);
    }
}
