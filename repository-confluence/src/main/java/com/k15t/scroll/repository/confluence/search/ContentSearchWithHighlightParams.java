package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.DefaultHighlightParams;
import com.atlassian.confluence.search.v2.HightlightParams;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Optional;

/**
 * A {@link ContentSearch} that always requests highlighting with Confluence's
 * {@link DefaultHighlightParams} for its query.
 *
 * <p>The default highlight parameters wrap matched terms in a {@code @@@hl@@@} prefix and a
 * {@code @@@endhl@@@} postfix.</p>
 *
 **/
public class ContentSearchWithHighlightParams extends ContentSearch {

    /**
     * Arguments go to ContentSearch unchanged; this subclass differs only in always requesting
     * highlighting.
     */
    public ContentSearchWithHighlightParams(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        super(query, sort, startOffset, limit);
    }

    /**
     * Returns default highlight parameters built from the search query.
     *
     * @return an {@link Optional} with a new {@link HightlightParams} object
     */
    @Override
    public Optional<HightlightParams> getHighlight() {
        // A new params object is built from the current query on each call, so the highlighted
        // terms always follow that query.
        return Optional.of(new DefaultHighlightParams(query));
    }

}
