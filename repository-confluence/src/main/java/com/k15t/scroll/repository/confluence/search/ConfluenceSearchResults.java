/*
 * Holds one page of search hits together with the request that produced it. The paging values are
 * read from the request. The total and the item list are kept exactly as the caller built them,
 * and the search words come from Confluence's own results. Highlighting is switched on the
 * formatter, so a switch affects only formatting done after the call, not strings already
 * returned.
 */
package com.k15t.scroll.repository.confluence.search;

import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of hits of a Confluence search, as the request asked for it.
 */
class ConfluenceSearchResults implements SearchResults {

    private final SearchRequest searchRequest;
    private final List<SearchResultItem> items;
    private final int total;
    private final SearchResultFormatter formatter;
    private final com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults;

    ConfluenceSearchResults(SearchRequest searchRequest, List<SearchResultItem> items, int total, SearchResultFormatter formatter,
            com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults) {
        this.searchRequest = searchRequest;
        this.items = items;
        this.total = total;
        this.formatter = formatter;
        this.confluenceSearchResults = confluenceSearchResults;
    }

    @Override
    public List<SearchResultItem> getItems() {
        return items;
    }

    /**
     * Switches the formatter that every item shares.
     */
    @Override
    public void enableHighlights(boolean highlight) {
        formatter.setHighlightingEnabled(highlight);
    }

    @Override
    public List<String> getSearchWords() {
        // A new list is built on each call, so callers can change it without touching Confluence's
        // result object.
        return new ArrayList<>(confluenceSearchResults.getSearchWords());
    }

    @Override
    public long getTotal() {
        // The total is stored as given and does not depend on how many items this page holds.
        return total;
    }

    @Override
    public long getStartIndex() {
        // The paging values repeat what the request asked for, not what Confluence returned.
        return searchRequest.getStartIndex();
    }

    @Override
    public long getMaxResultsPerPage() {
        return searchRequest.getMaxResultsPerPage();
    }

}
