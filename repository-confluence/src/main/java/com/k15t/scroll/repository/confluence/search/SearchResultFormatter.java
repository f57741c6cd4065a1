package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.SearchResult;

/**
 * Turns Confluence search results into HTML titles and summaries, marking highlighted terms with
 * the span below.
 */
public interface SearchResultFormatter {

    /* These start and end tags replace Confluence's default highlight markers
    in formatted titles and summaries.
     */
    String HIGHLIGHT_SPAN_START = "<span class=\"sp-search-highlight\">";
    String HIGHLIGHT_SPAN_END = "</span>";

    void setHighlightingEnabled(boolean highlightingEnabled);

    String formatTitle(SearchResult searchResult, int maxLength);

    String formatTitle(SearchResult searchResult);

    String formatSummary(SearchResult searchResult, int maxLength);

}
