/*
 * One hit: its description, optionally length-capped, title, underlying object, named properties
 * and content type.
 */
package com.k15t.scroll.runtime.api.content.search;

/**
 * Search result item.
 */
public interface SearchResultItem {

    String getDescription();

    String getDescription(int maxLength);

    String getDisplayTitle();

    Object getObject();

    String getProperty(String name);

    ContentType getType();

}
