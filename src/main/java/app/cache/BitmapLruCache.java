/*
 * Weighs each entry by its BitmapSizeable size(), so the limit handed to the parent counts those
 * units.
 */
package app.cache;

import app.collection.SizedLruMap;

public class BitmapLruCache extends SizedLruMap {

    public BitmapLruCache(BitmapCache owner, int limit) {
        super(limit);
    }

    @Override
    public int sizeOf(Object key, Object value) {
        return ((BitmapSizeable) value).size();
    }

}
