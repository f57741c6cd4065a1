// Stand-in for the host's key-value store of plug-in data: values in memory, per context.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {

    private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();

    /**
     * The flag (look up in parent contexts) has no use here: contexts have no parents.
     */
    public Object getValue(ConfluenceBandanaContext context, String key, boolean lookUp) {
        return values.getOrDefault(context.getContextKey(), Map.of()).get(key);
    }

    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        values.computeIfAbsent(context.getContextKey(), k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public void removeValue(ConfluenceBandanaContext context, String key) {
        values.getOrDefault(context.getContextKey(), new ConcurrentHashMap<>()).remove(key);
    }

}
