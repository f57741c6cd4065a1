// Stand-in for the host's search query: decides for one content item whether it matches.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.List;

public interface SearchQuery {

    boolean matches(ContentEntityObject content);

    /** The words this query searches for (lower case); a query text that cannot be parsed throws. */
    default List<String> words() throws InvalidSearchException {
        return List.of();
    }

}
