/*
 * Plain Link holder: the destination, anchor and attribute map are stored as given and returned
 * unchanged. The map is kept by reference, so later changes to it show through getAttributes.
 */
package com.k15t.scroll.runtime.api.content.util;

import com.k15t.scroll.runtime.api.content.transform.Link;

import java.util.Map;

import javax.annotation.Nullable;

public class SimpleLink implements Link {

    private String destination;

    private String anchor;

    private Map<String, String> attributes;

    /**
     * anchor may be null, and getAnchor then returns null.
     */
    public SimpleLink(String destination, @Nullable String anchor, Map<String, String> attributes) {
        this.destination = destination;
        this.anchor = anchor;
        this.attributes = attributes;
    }

    @Override
    public String getDestination() {
        return destination;
    }

    @Nullable
    @Override
    public String getAnchor() {
        return anchor;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

}
