package app.cache;

/**
 * A cached value that knows its size, in the unit of the cache limit.
 */
public interface BitmapSizeable {
    int size();
}
