// Stand-in for the host's search results: one page of hits, the count of all hits, the words searched for.
package com.atlassian.confluence.search.v2;

import java.util.List;

public class SearchResults {

    private final List<SearchResult> all;
    private final int unfilteredResultsCount;
    private final List<String> searchWords;

    public SearchResults(List<SearchResult> all, int unfilteredResultsCount, List<String> searchWords) {
        this.all = all;
        this.unfilteredResultsCount = unfilteredResultsCount;
        this.searchWords = searchWords;
    }

    public List<SearchResult> getAll() {
        return all;
    }

    public int getUnfilteredResultsCount() {
        return unfilteredResultsCount;
    }

    public List<String> getSearchWords() {
        return searchWords;
    }

}
