// Stand-in for the host's query for an exact value of an indexed field (id, title, type, spaceKey, labels, ancestorIds).
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

import standin.Search;

public class TermQuery implements SearchQuery {

    private final String field;
    private final String value;

    public TermQuery(String field, String value) {
        this.field = field;
        this.value = value;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return Search.fields(content).getOrDefault(field, List.of()).contains(value);
    }

}
