/*
 * One page of hits with the total count and paging window, plus a highlighting switch and the
 * search words.
 */
package com.k15t.scroll.runtime.api.content.search;

import java.util.List;

public interface SearchResults {

    List<SearchResultItem> getItems();

    void enableHighlights(boolean highlight);

    List<String> getSearchWords();

    long getTotal();

    long getStartIndex();

    long getMaxResultsPerPage();

}
