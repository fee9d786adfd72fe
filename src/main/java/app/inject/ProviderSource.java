package app.inject;

/**
 * Marker type of a provider's source; it declares no members.
 */
public interface ProviderSource<T> {
}
