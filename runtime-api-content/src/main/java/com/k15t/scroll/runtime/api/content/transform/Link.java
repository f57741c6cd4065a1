/*
 * Link result of a handler: a destination, an anchor that may be null, and attributes.
 */
package com.k15t.scroll.runtime.api.content.transform;

import java.util.Map;

import javax.annotation.Nullable;

public interface Link {

    String getDestination();

    @Nullable
    String getAnchor();

    Map<String, String> getAttributes();

}
