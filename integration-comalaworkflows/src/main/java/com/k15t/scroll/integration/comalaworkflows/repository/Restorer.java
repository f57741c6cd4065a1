package com.k15t.scroll.integration.comalaworkflows.repository;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Sets values for the duration of a try-with-resources block: each key's first earlier value is
 * remembered on set and put back on close.
 */
class Restorer<K, V> implements AutoCloseable {

    private final Function<K, V> getter;
    private final BiConsumer<K, V> setter;
    private final Map<K, V> previousValues = new LinkedHashMap<>();

    Restorer(Function<K, V> getter, BiConsumer<K, V> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    void set(K key, V value) {
        if (!previousValues.containsKey(key)) {
            previousValues.put(key, getter.apply(key));
        }
        setter.accept(key, value);
    }

    @Override
    public void close() {
        previousValues.forEach(setter);
    }

}
