// Stand-in for SAL's static component lookup: the host sets the lookup it is backed by.
package com.atlassian.sal.api.component;

import java.util.function.Function;

public class ComponentLocator {

    private static Function<Class<?>, Object> lookup;

    public static void setLookup(Function<Class<?>, Object> componentLookup) {
        lookup = componentLookup;
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(lookup.apply(type));
    }

}
