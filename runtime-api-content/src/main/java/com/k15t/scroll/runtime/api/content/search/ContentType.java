/*
 * Searchable content kinds.
 */
package com.k15t.scroll.runtime.api.content.search;

public enum ContentType {
    PAGE,
    BLOG_POST,
    USER,
    STATUS,
    ATTACHMENT;

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }
}
