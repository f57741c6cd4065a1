// Stand-in for the renderer's conversion context: the entity being converted and the properties of one conversion.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.HashMap;
import java.util.Map;

public class ConversionContext {

    private final ContentEntityObject entity;
    private final Map<String, Object> properties = new HashMap<>();

    public ConversionContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

}
