package app.cache;

import app.collection.SizedLruMap;

public class BitmapCache<K, V extends BitmapSizeable> {

    public SizedLruMap<K, V> cache;

    public BitmapCache() {
        // Max available VM memory in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // use 8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        cache = new BitmapLruCache(this, cacheSize);
    }

    public void clear() {
        // A target size of -1 trims the cache down to nothing.
        cache.trimToSize(-1);
    }

    public V get(K key) {
        return cache.get(key);
    }

    public void putIfAbsent(K key, V value) {
        // An existing entry is never replaced.
        V o = cache.get(key);
        if (o == null)
            cache.put(key, value);
    }

}
