// Stand-in for the host's default highlighting: matched words between @@@hl@@@ and @@@endhl@@@.
package com.atlassian.confluence.search.v2;

public class DefaultHighlightParams implements HightlightParams {

    private final SearchQuery query;

    public DefaultHighlightParams(SearchQuery query) {
        this.query = query;
    }

    @Override
    public SearchQuery getQuery() {
        return query;
    }

    @Override
    public String getPrefix() {
        return "@@@hl@@@";
    }

    @Override
    public String getPostfix() {
        return "@@@endhl@@@";
    }

}
