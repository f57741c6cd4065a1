package com.k15t.scroll.runtime.confluence.content.cqlsearch;

/**
 * The CQL search request a result is converted for; handed in by the caller that runs the search.
 */
public interface CqlContentSearchRequest {
}
