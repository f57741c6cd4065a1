/*
 * Search parameters: content-type and label filters, a page given by start index and size, query
 * text and repository key sets.
 */
package com.k15t.scroll.runtime.api.content.search;

import java.util.Set;

public interface SearchRequest {

    Set<ContentType> getContentTypes();

    Set<String> getLabels();

    int getMaxResultsPerPage();

    int getStartIndex();

    String getQueryString();

    @Deprecated
    Set<String> getSpaceKeys();

    Set<String> getRepositoryKeys();

    Set<String> getRepositoriesToFilter();

    Set<String> getAdditionalFields();

}
