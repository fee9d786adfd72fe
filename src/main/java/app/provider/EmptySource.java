/*
 * Shared singleton ProviderSource with no members of its own.
 */
package app.provider;

import app.inject.ProviderSource;

public final class EmptySource implements ProviderSource<Object> {
    public static final EmptySource INSTANCE = new EmptySource();
}
