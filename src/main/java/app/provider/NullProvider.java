package app.provider;

import app.inject.Provider;

public final class NullProvider implements Provider<Object> {
    public static final NullProvider INSTANCE = new NullProvider();

    @Override
    public Object get() {
        // reads DelegatingProvider's static field so that its class is initialized
        int defaultId = DelegatingProvider.DEFAULT_ID;
        // Always returns null, so callers of this provider must accept null.
        return null;
    }
}
