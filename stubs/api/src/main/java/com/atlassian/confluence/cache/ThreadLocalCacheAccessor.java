// Stand-in for the host's thread-local cache: a map per accessor and thread.
package com.atlassian.confluence.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalCacheAccessor<K, V> {

    private final ThreadLocal<Map<K, V>> cache = ThreadLocal.withInitial(HashMap::new);

    public static <K, V> ThreadLocalCacheAccessor<K, V> newInstance() {
        return new ThreadLocalCacheAccessor<>();
    }

    public V get(K key) {
        return cache.get().get(key);
    }

    public void put(K key, V value) {
        cache.get().put(key, value);
    }

}
