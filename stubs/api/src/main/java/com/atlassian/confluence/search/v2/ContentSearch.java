// Stand-in for the host's content search request, without highlighting.
package com.atlassian.confluence.search.v2;

import java.util.Optional;

public class ContentSearch implements ISearch {

    protected final SearchQuery query;
    private final SearchSort sort;
    private final int startOffset;
    private final int limit;

    public ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        this.query = query;
        this.sort = sort;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    @Override
    public SearchQuery getQuery() {
        return query;
    }

    @Override
    public SearchSort getSort() {
        return sort;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public Optional<HightlightParams> getHighlight() {
        return Optional.empty();
    }

}
