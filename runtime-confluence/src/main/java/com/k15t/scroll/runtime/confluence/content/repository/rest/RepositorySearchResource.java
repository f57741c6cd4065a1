/*
 * GET endpoint that runs a page search in the repository named by the space key and returns only
 * the display titles as a JSON list. The search uses SimpleSearchRequest, which asks for at most
 * 10 page results starting at index 0 within that one space. The request's parameters, including
 * the query, are also passed on as repository properties.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/repository/{spaceKey}/search")
public class RepositorySearchResource extends AbstractRepositoryResource {


    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response search(@PathParam("spaceKey") String spaceKey,
                           @QueryParam("query") String query,
                           @Context HttpServletRequest request) {
        assertRestAPIsEnabled();

        Repository repository = getRepositoryWithViewPermission(spaceKey, request);

        // If the query parameter is missing, query is null and is passed through as it is.
        SearchRequest searchRequest = new SimpleSearchRequest(query, spaceKey);
        SearchResults results = null;
        try {
            results = repository.search(searchRequest);
        } catch (SearchException e) {
            // SearchException is wrapped unchecked, so it is not turned into a specific HTTP
            // status here.
            throw new RuntimeException(e);
        }

        // Titles keep the order in which the search returned the items.
        List<String> pageTitles = results.getItems()
                                         .stream()
                                         .map(SearchResultItem::getDisplayTitle)
                                         .collect(Collectors.toList());

        return Response.ok(pageTitles)
                       .build();
    }

}
