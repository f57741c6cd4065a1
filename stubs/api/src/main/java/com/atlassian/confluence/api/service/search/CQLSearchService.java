// Stand-in for the host's CQL search service.
package com.atlassian.confluence.api.service.search;

public interface CQLSearchService {
}
