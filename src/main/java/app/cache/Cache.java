package app.cache;

/**
 * Marks a holder that keeps state between scans; it declares no members.
 */
public interface Cache {
}
