/*
 * Turns a Confluence search result's title or excerpt into display HTML. One flag picks the
 * highlighted or plain text, Confluence's default highlight markers are swapped for span tags, and
 * SearchResultFormatterUtil then abbreviates and cleans it.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.SearchResult;

public class SearchResultFormatterImpl implements SearchResultFormatter {

    /**
     * Starts true, so both format methods read the highlighted variants until
     * setHighlightingEnabled(false) is called.
     */
    private boolean highlightingEnabled = true;

    public void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }

    public String formatTitle(SearchResult searchResult, int maxLength) {
        String titleWithDefaultHighlightTags = highlightingEnabled ?
                searchResult.getDisplayTitleWithHighlights() :
                searchResult.getDisplayTitle();

        // Replaces the markers put there by com.atlassian.confluence.search.v2.DefaultHighlightParams
        String unFormattedTitle = replaceDefaultHighlightTags(titleWithDefaultHighlightTags);

        return SearchResultFormatterUtil.clean(
                SearchResultFormatterUtil.abbreviateHtml(unFormattedTitle, maxLength));
    }

    /**
     * -1 is handed on unchanged, so the title still goes through abbreviateHtml, whereas
     * formatSummary skips abbreviation when maxLength is -1.
     */
    public String formatTitle(SearchResult searchResult) {
        return formatTitle(searchResult, -1);
    }

    public String formatSummary(SearchResult searchResult, int maxLength) {
        String summaryWithDefaultHighlightTags = highlightingEnabled ?
                searchResult.getResultExcerptWithHighlights() :
                searchResult.getResultExcerpt();

        // Replaces the markers put there by com.atlassian.confluence.search.v2.DefaultHighlightParams
        String unformattedSummary = replaceDefaultHighlightTags(summaryWithDefaultHighlightTags);

        return SearchResultFormatterUtil.clean(maxLength == -1 ? unformattedSummary :
                SearchResultFormatterUtil.abbreviateHtml(unformattedSummary, maxLength));
    }

    /**
     * The markers contain no regex metacharacters and the span tags no $ or backslash, so
     * replaceAll matches and inserts them literally; the end marker does not contain the start
     * marker, so the first pass leaves it intact.
     */
    private String replaceDefaultHighlightTags(String searchResultWithDefaultHighlights) {
        return searchResultWithDefaultHighlights
                .replaceAll("@@@hl@@@", HIGHLIGHT_SPAN_START)
                .replaceAll("@@@endhl@@@", HIGHLIGHT_SPAN_END);
    }
}
