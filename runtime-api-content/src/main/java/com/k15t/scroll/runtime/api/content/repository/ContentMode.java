/*
 * Rendering choices passed to Content.getContent to pick the output form.
 */
package com.k15t.scroll.runtime.api.content.repository;

public enum ContentMode {
    FULL, FULL_PLAIN, FULL_NO_LAYOUT_PROCESSING, EXCERPT, EXCERPT_PLAIN
}
