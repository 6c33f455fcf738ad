package me.imid.common.collections.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used one first.
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    public LRUMap(int initialCapacity, int maxSize) {
        super(initialCapacity, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
