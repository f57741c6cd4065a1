/*
 * Fixed-shape search request in which only the query and the space key vary. It asks for pages
 * only, the first result page of at most 10 items from index 0, and one space key. Labels,
 * repository keys, repository filters and additional fields are all empty sets.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;

import java.util.Collections;
import java.util.Set;

public class SimpleSearchRequest implements SearchRequest {

    private final String query;
    private final String spaceKey;

    public SimpleSearchRequest(String query, String spaceKey) {
        this.query = query;
        this.spaceKey = spaceKey;
    }

    @Override
    public Set<ContentType> getContentTypes() {
        // Restricts results to pages. Singleton and empty sets from Collections cannot be modified
        // by callers.
        return Collections.singleton(ContentType.PAGE);
    }

    @Override
    public Set<String> getLabels() {
        return Collections.emptySet();
    }

    @Override
    public int getMaxResultsPerPage() {
        // Together with the start index of 0, this asks for items 0 to 9.
        return 10;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public Set<String> getSpaceKeys() {
        // A null space key gives a set containing null, because Collections.singleton accepts
        // null.
        return Collections.singleton(spaceKey);
    }

    @Override
    public Set<String> getRepositoryKeys() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getRepositoriesToFilter() {
        return Collections.emptySet();
    }

    @Override
    public Set<String> getAdditionalFields(){
        return Collections.emptySet();
    }

}
