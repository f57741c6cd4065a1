/*
 * Diagnostics endpoint that lists the enabled repository factory modules as plain text, in the
 * same sorted order DefaultRepositoryManager uses to pick a factory. It also reports how long
 * listing them took. The API switch is checked first, and then the current user must be an
 * administrator.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserManager;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleDescriptor;
import com.k15t.scroll.runtime.confluence.content.repository.DefaultRepositoryManager;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/repository-factories")
public class RepositoryFactoryResource extends AbstractRepositoryResource {

    @Inject
    UserManager userManager;

    /**
     * Injected as the concrete class because getRegisteredFactories is not on the
     * RepositoryManager interface. This field is separate from the base class's private field of
     * the same name.
     */
    @Inject
    private DefaultRepositoryManager repositoryManager;

    @GET
    @Produces({MediaType.TEXT_PLAIN})
    public Response getRegisteredFactories() {
        assertRestAPIsEnabled();
        // With no logged-in user the key is null and is passed to isAdmin as it is. Only a user
        // that isAdmin accepts gets past this point.
        if (!userManager.isAdmin(Optional.ofNullable(AuthenticatedUserThreadLocal.get())
                                         .map(ConfluenceUser::getKey).orElse(null))
        ) {
            return Response.status(Response.Status.FORBIDDEN)
                           .build();
        }

        // Wall-clock milliseconds covering the fetch from the plugin accessor and the sort.
        long before = System.currentTimeMillis();
        List<RepositoryFactoryModuleDescriptor> factories = repositoryManager.getRegisteredFactories();
        long after = System.currentTimeMillis();

        StringBuilder result = new StringBuilder();
        result.append("Retrieved module descriptors list in ").append(after - before).append(" ms.\n\n")
              .append("Currently available repository factory modules in order of relevance:\n\n");
        // Writes one line per descriptor, holding its complete key and the name of the plugin that
        // provides it, in factory priority order.
        for (RepositoryFactoryModuleDescriptor factory : factories) {
            result.append(factory.getCompleteKey())
                  .append(" from plugin '")
                  .append(factory.getPlugin().getName())
                  .append("'\n");
        }

        return Response.ok(result.toString()).build();
    }

}
