// Stand-in for the host's CQL search hit: the entity found (content or space).
package com.atlassian.confluence.api.model.search;

public class SearchResult<T> {

    private final T entity;

    public SearchResult(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

}
