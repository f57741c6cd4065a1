// Stand-in for the host's query for content of the given types.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Collection;
import java.util.Set;

public class ContentTypeQuery implements SearchQuery {

    private final Collection<ContentTypeEnum> types;

    public ContentTypeQuery(ContentTypeEnum type) {
        this(Set.of(type));
    }

    public ContentTypeQuery(Collection<ContentTypeEnum> types) {
        this.types = types;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return types.stream().anyMatch(t -> t.getRepresentation().equals(content.getType()));
    }

}
