/*
 * Assembles one Confluence boolean query in which every clause is a must clause. The clauses are,
 * in order: the text, optional content type and space filters, one clause per label, the caller's
 * extra queries and the site permission query. The query is then wrapped with the requested sort
 * and paging into a search that asks for highlighting.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.query.TextQuery;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the site search for the given parameters: their text, content types, spaces and labels,
 * the additional must queries and the permissions of the current user in one query, with
 * highlighting.
 */
@Component
public class SiteSearchFactory {

    @Autowired
    private SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;


    public ISearch buildSiteSearch(SearchQueryParameters searchQueryParameters, List<SearchQuery> mustQueries,
            Set<String> additionalFields, int startIndex, int maxResults) {
        BooleanQuery.Builder query = BooleanQuery.builder()
                .addMust(new TextQuery(searchQueryParameters.getQuery()));
        // An empty content type set adds no clause, so no restriction on type applies.
        if (!searchQueryParameters.getContentTypes().isEmpty()) {
            query.addMust(new ContentTypeQuery(searchQueryParameters.getContentTypes()));
        }
        // In the same way, an empty space key set leaves the search open to every space that the
        // other clauses allow.
        if (!searchQueryParameters.getSpaceKeys().isEmpty()) {
            query.addMust(new InSpaceQuery(searchQueryParameters.getSpaceKeys()));
        }
        // Each label becomes its own must clause, so a hit needs to carry every label, not just
        // one of them.
        for (String label : searchQueryParameters.getLabels()) {
            query.addMust(new LabelQuery(label));
        }
        query.addMust(mustQueries);
        // The permission clause is a must like the others, so hits the current user may not see
        // drop out whatever the other clauses match.
        query.addMust(siteSearchPermissionsQueryFactory.create());
        return new ContentSearchWithHighlightParams(query.build(), searchQueryParameters.getSort(), startIndex, maxResults);
    }

}
