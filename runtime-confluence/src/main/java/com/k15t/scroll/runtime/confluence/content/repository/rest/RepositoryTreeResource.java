/*
 * GET endpoints for walking a repository's page tree: the home page, the children of a page and
 * the ancestors of a page. Each endpoint checks the API switch, then looks up the repository with
 * a view check, then checks view permission on the requested page. Results are JaxbContent items
 * without bodies. Children are filtered by view permission one by one, while the ancestor list is
 * converted as the page returns it.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/repository/{spaceKey}/tree")
public class RepositoryTreeResource extends AbstractRepositoryResource {


    @GET
    @Path("/home")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getHome(@PathParam("spaceKey") String spaceKey,
                            @Context HttpServletRequest request) {
        // Must run before the lookup, so a disabled API answers 400.
        assertRestAPIsEnabled();

        Repository repository = getRepositoryWithViewPermission(spaceKey, request);

        // May be null. This 404 carries no body, unlike the id-based endpoints, which echo the
        // requested id.
        Content page = repository.getHomePage();
        if (page != null && page.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            return Response.ok(JaxbContent.noContentBody(page)).build();
        } else {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    /**
     * Lists the viewable direct children of a page.
     */
    @GET
    @Path("/{pageId}/children")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getChildren(@PathParam("spaceKey") String spaceKey,
                                @PathParam("pageId") String pageId,
                                @Context HttpServletRequest request) {
        assertRestAPIsEnabled();

        Repository repository = getRepositoryWithViewPermission(spaceKey, request);

        Content page = repository.getContent(pageId);
        // The requested page itself must exist and be viewable before its children are read.
        if (page != null && page.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            // Children the user may not view are dropped without notice, so the result can be
            // shorter than the real child list. For example, if a page has 3 children and 1 is
            // hidden from the user, 2 are returned.
            List<? extends Content> children = page.streamChildren()
                                                   .filter(child -> child.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW))
                                                   .collect(Collectors.toList());
            return Response.ok(toJaxbPages(children)).build();
        } else {
            return Response.status(Response.Status.NOT_FOUND)
                           .entity(pageId)
                           .build();
        }
    }


    /**
     * Returns the ancestors of a page as content items without bodies.
     */
    @GET
    @Path("/{pageId}/ancestors")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAncestors(@PathParam("spaceKey") String spaceKey,
                                 @PathParam("pageId") String pageId,
                                 @Context HttpServletRequest request) {
        assertRestAPIsEnabled();

        Repository repository = getRepositoryWithViewPermission(spaceKey, request);

        Content page = repository.getContent(pageId);
        // Only the requested page is checked here, and a failure gives 404 with its id.
        if (page != null && page.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            List<? extends Content> ancestors = page.getAncestors();
            return Response.ok(toJaxbPages(ancestors)).build();
        } else {
            return Response.status(Response.Status.NOT_FOUND)
                           .entity(pageId)
                           .build();
        }
    }

    /**
     * Keeps the input order, sizes the list up front and leaves every body out through
     * noContentBody.
     */
    private List<JaxbContent> toJaxbPages(List<? extends Content> pages) {
        List<JaxbContent> result = new ArrayList<>(pages.size());
        for (Content page : pages) {
            result.add(JaxbContent.noContentBody(page));
        }
        return result;
    }
}
