package com.k15t.scroll.runtime.confluence.content.cqlsearch;

import com.atlassian.confluence.api.model.search.SearchResult;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Set;

/**
 * Turns CQL search results into repository Content; registered as a
 * scroll-cql-content-search-result-converter module.
 */
public interface CqlContentSearchResultConverter {

    /**
     * @return the expansions the search must request so that {@link #convert} finds what it reads
     */
    Set<String> requireExpansions();

    /**
     * @return the Content for the result, or null if this converter has none
     */
    Content convert(SearchResult<?> searchResult, CqlContentSearchRequest request);

}
