/*
 * GET endpoint that returns one content item, with its body, from the repository named by the
 * space key path segment. The request's parameters are passed on as repository properties. The API
 * switch and the repository view check run first, then the content item's own view permission.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/repository/{spaceKey}/content")
public class RepositoryContentResource extends AbstractRepositoryResource {


    @GET
    @Path("/{contentId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getContent(@PathParam("spaceKey") String spaceKey,
                               @PathParam("contentId") String contentId,
                               @Context HttpServletRequest request) {
        // Must come first, so a disabled API answers 400 before any repository lookup.
        assertRestAPIsEnabled();

        Repository repository = getRepositoryWithViewPermission(spaceKey, request);
        Content content = repository.getContent(contentId);
        // A missing item and an item the user may not view both give 404, with the requested
        // content id as the response body.
        if (content != null && content.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
            return Response.ok(JaxbContent.withContentBody(content)).build();
        } else {
            return Response.status(Response.Status.NOT_FOUND)
                           .entity(contentId)
                           .build();
        }
    }

}
