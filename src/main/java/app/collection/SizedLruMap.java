package app.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its least recently used entries once the summed size of its values exceeds
 * maxSize. Subclasses measure a value in sizeOf; by default each entry counts 1. map and size are
 * open to callers, who must hold this object's lock while changing them.
 */
public class SizedLruMap<K, V> {

    public final Map<K, V> map = new LinkedHashMap<>(0, 0.75f, true);
    public int size;
    public int maxSize;

    public SizedLruMap(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    /**
     * Returns the value the key held before, then trims the map to maxSize.
     */
    public synchronized V put(K key, V value) {
        size += sizeOf(key, value);
        V previous = map.put(key, value);
        if (previous != null) {
            size -= sizeOf(key, previous);
        }
        trimToSize(maxSize);
        return previous;
    }

    /**
     * Removes the least recently used entries until the size is at most target; -1 empties the
     * map.
     */
    public synchronized void trimToSize(int target) {
        while (size > target && !map.isEmpty()) {
            Map.Entry<K, V> eldest = map.entrySet().iterator().next();
            map.remove(eldest.getKey());
            size -= sizeOf(eldest.getKey(), eldest.getValue());
        }
    }

    public int sizeOf(K key, V value) {
        return 1;
    }
}
