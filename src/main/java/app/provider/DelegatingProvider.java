/*
 * Provider that forwards every get call to an inner provider, keeping the ProviderSource it was
 * built with beside it. The inner provider is volatile, so a replacement written by one thread is
 * seen by get on another.
 */
package app.provider;

import app.inject.Provider;
import app.inject.ProviderSource;

public class DelegatingProvider<T> implements Provider<T> {
    public static final int DEFAULT_ID;

    public volatile Provider<T> provider;
    public ProviderSource<T> source;

    static {
        DEFAULT_ID = 0;
    }

    public DelegatingProvider(ProviderSource<T> source, Provider<T> provider) {
        this.source = source;
        this.provider = provider;
    }

    @Override
    public T get() {
        return provider.get();
    }
}
