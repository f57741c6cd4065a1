package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Content of a repository that wraps a Confluence object.
 */
public interface ConfluenceContent {

    /**
     * The wrapped Confluence object, for example the page of a page or the description of a space.
     */
    ContentEntityObject getConfluenceContent();

}
