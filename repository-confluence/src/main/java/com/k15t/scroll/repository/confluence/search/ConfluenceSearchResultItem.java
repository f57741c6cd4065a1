/*
 * Wraps one Confluence search hit for the runtime's search API. The title and summary come from
 * the shared formatter, raw fields and the type are read straight from the hit, and the object is
 * looked up in the repository by the hit's id each time it is asked for.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.SearchResult;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;

/**
 * One hit of a Confluence search. Title and description go through the shared formatter, and the
 * object is the repository's Content for the hit, if it has one.
 */
class ConfluenceSearchResultItem implements SearchResultItem {

    private final SearchResult searchResult;
    private final SearchResultFormatter formatter;
    private final Repository repository;

    ConfluenceSearchResultItem(SearchResult searchResult, SearchResultFormatter formatter, Repository repository) {
        this.searchResult = searchResult;
        this.formatter = formatter;
        this.repository = repository;
    }

    @Override
    public String getDescription() {
        // -1 is the no-limit length, so the whole formatted summary comes back.
        return formatter.formatSummary(searchResult, -1);
    }

    @Override
    public String getDescription(int maxLength) {
        return formatter.formatSummary(searchResult, maxLength);
    }

    @Override
    public String getDisplayTitle() {
        return formatter.formatTitle(searchResult);
    }

    @Override
    public Object getObject() {
        // The hit's numeric id becomes the repository's string key, and nothing is cached, so
        // every call queries the repository again.
        return repository.getContent(Long.toString(searchResult.getId()));
    }

    @Override
    public String getProperty(String name) {
        // Fields are read by name from the hit as stored, without going through the formatter.
        return searchResult.getField(name);
    }

    @Override
    public ContentType getType() {
        return ConfluenceContentTypeUtil.toContentType(searchResult.getType());
    }

}
