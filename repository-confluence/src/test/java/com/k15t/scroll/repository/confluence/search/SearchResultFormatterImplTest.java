/*
 * Tests the formatter on hits built from a page titled Install widget. Highlight markers turn into
 * the highlight span unless highlighting is switched off, summaries cut to a length keep their
 * markup balanced, and unsafe markup in a summary is stripped.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchResult;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SearchResultFormatterImplTest {

    private static final String SPAN = "<span class=\"sp-search-highlight\">";

    /**
     * The third argument marks widget with highlight markers, the fourth is the excerpt with its
     * markers removed, and the fifth is the excerpt as given.
     */
    private static SearchResult hit(String excerpt) {
        return new SearchResult(new Page(1, "Install widget", null, null, 0, false, false), Map.of(),
                "Install @@@hl@@@widget@@@endhl@@@", excerpt.replaceAll("@@@(end)?hl@@@", ""), excerpt);
    }

    @Test
    void highlightMarkersBecomeTheSpanUnlessSwitchedOff() {
        SearchResultFormatter formatter = new SearchResultFormatterImpl();
        assertEquals("Install " + SPAN + "widget</span>", formatter.formatTitle(hit("")));
        formatter.setHighlightingEnabled(false);
        assertEquals("Install widget", formatter.formatTitle(hit("")));
    }

    @Test
    void summariesAreAbbreviatedWithBalancedMarkup() {
        SearchResultFormatter formatter = new SearchResultFormatterImpl();
        SearchResult hit = hit("Set up the @@@hl@@@widget server@@@endhl@@@ today");
        // With a limit of 16, 13 characters are left for text: Set up the (11) plus wi (2). The
        // ellipsis goes inside the still-open span, and today is dropped.
        assertEquals("Set up the " + SPAN + "wi...</span>", formatter.formatSummary(hit, 16));
        assertEquals("Set up the " + SPAN + "widget server</span> today", formatter.formatSummary(hit, -1));
        // A title limit of 10 leaves 7 characters, Install, and the span around widget is cut away
        // entirely.
        assertEquals("Install...", formatter.formatTitle(hit, 10));
    }

    @Test
    void unsafeMarkupIsDropped() {
        SearchResult hit = hit("<b>Bold</b><script>alert(1)</script><a href=\"javascript:x()\" onclick=\"x()\">link</a>");
        // The script element is removed, the javascript href and onclick are stripped, and the
        // remaining link gets rel nofollow.
        assertEquals("<b>Bold</b><a rel=\"nofollow\">link</a>", new SearchResultFormatterImpl().formatSummary(hit, -1));
    }

}
