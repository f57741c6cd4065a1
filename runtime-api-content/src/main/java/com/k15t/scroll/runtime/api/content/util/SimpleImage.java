/*
 * Plain Image holder: the constructor stores the source and attribute map as given, and the
 * getters return them; the map is kept by reference, not copied.
 */
package com.k15t.scroll.runtime.api.content.util;

import com.k15t.scroll.runtime.api.content.transform.Image;

import java.util.Map;

public class SimpleImage implements Image {

    private String source;

    private Map<String, String> attributes;

    public SimpleImage(String source, Map<String, String> attributes) {
        this.source = source;
        this.attributes = attributes;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

}
