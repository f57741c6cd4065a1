/*
 * Deprecated endpoint that describes the properties a repository accepts. For the repository named
 * by the space key it returns a JSON object keyed by property key, and each entry holds the key,
 * the default value and the allowed values. Property values are reduced to their keys. Access
 * depends on Confluence view permission for the space with that key, and request parameters are
 * not used.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * @deprecated since 3.2.0
 */
@Path("/repository/{spaceKey}/property")
@Deprecated(since = "3.2.0", forRemoval = true)
public class RepositoryPropertyResource extends AbstractRepositoryResource{

    @Inject
    PermissionManager permissionManager;

    @Inject
    SpaceManager spaceManager;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProperties(@PathParam("spaceKey") String spaceKey){
        // Any space key with no matching Confluence space, or a space the user may not view, gives
        // 404 with the space key as the body.
        Space space = spaceManager.getSpace(spaceKey);
        if(space != null && permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, space)){
            // Runs with the same temporary switch setting as repository lookups (see the base
            // class).
            List<RepositoryProperty> availableProperties = getAvailableProperties(spaceKey);
            // Keyed by property key, so if two properties share a key, the later one replaces the
            // earlier one.
            Map<String, Map<String, Object>> transformed = new HashMap<>();

            for(RepositoryProperty property : availableProperties) {
                Map<String, Object> propertyParam = new HashMap<>();
                propertyParam.put("key", property.getKey());
                // A null default value stays null in the output.
                propertyParam.put("defaultValue", asStringOrNull(property.getDefaultValue()));
                // Each allowed value is reduced to its key, keeping the list order, and a null
                // element becomes null.
                propertyParam.put("allowedValues", property.getAllowedValues().stream().map(this::asStringOrNull).collect(Collectors.toList()));
                transformed.put(property.getKey(), propertyParam);
            }
            return Response.ok(transformed).build();
        }
        return Response.status(Response.Status.NOT_FOUND).entity(spaceKey).build();
    }

    /**
     * Despite the name, this returns the value's key rather than a general string form.
     */
    private String asStringOrNull(RepositoryPropertyValue o){
        return o != null ? o.getKey() : null;
    }

}
