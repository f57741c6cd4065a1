// Stand-in for the host's site search parameters: text, content types, spaces, labels, sort.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Set;

public class SearchQueryParameters {

    private final String query;
    private Set<ContentTypeEnum> contentTypes = Set.of();
    private Set<String> spaceKeys = Set.of();
    private Set<String> labels = Set.of();
    private SearchSort sort;

    public SearchQueryParameters(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public Set<ContentTypeEnum> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(Set<ContentTypeEnum> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public Set<String> getSpaceKeys() {
        return spaceKeys;
    }

    public void setSpaceKeys(Set<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }

    /** Labels with their namespace prefix, e.g. "global:api". */
    public Set<String> getLabels() {
        return labels;
    }

    public void setLabels(Set<String> labels) {
        this.labels = labels;
    }

    public SearchSort getSort() {
        return sort;
    }

    public void setSort(SearchSort sort) {
        this.sort = sort;
    }

}
