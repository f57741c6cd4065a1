// Stand-in for the host's search request: query, sort, paging, highlighting.
package com.atlassian.confluence.search.v2;

import java.util.Optional;

public interface ISearch {

    SearchQuery getQuery();

    SearchSort getSort();

    int getStartOffset();

    int getLimit();

    Optional<HightlightParams> getHighlight();

}
