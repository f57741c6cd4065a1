// Stand-in for the host's query for content in the given spaces.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Collection;

public class InSpaceQuery implements SearchQuery {

    private final Collection<String> spaceKeys;

    public InSpaceQuery(Collection<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return spaceKeys.contains(content.getSpaceKey());
    }

}
