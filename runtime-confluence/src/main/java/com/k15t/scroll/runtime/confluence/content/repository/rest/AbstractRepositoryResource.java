/*
 * Shared base for the repository REST resources. It blocks endpoints unless a system property
 * enables them and turns request parameters into repository properties. It also looks up
 * repositories and property lists through the injected RepositoryManager. Around each manager call
 * it sets two boolean switches in a thread-local cache to true and afterwards restores the earlier
 * values, with an absent value counted as false. getRepositoryWithViewPermission turns a missing
 * or unviewable repository into 404 and a RepositoryException into 500, so subclasses can use the
 * returned repository without checking for null.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.atlassian.confluence.cache.ThreadLocalCacheAccessor;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ObjectUtils;

abstract class AbstractRepositoryResource {

    /**
     * Keys of the two boolean switches that are set in the thread-local cache for the duration of
     * each manager call.
     */
    private static final String VERSION_FILTERING_SWITCH_KEY = "com.k15t.scroll.platform.services.runtime.repository.version-filtering";
    private static final String LATEST_VERSION_SWITCH_KEY
            = "com.k15t.scroll.platform.services.runtime.repository.enable-latest-version";
    @Inject
    private RepositoryManager repositoryManager;
    /**
     * Per-thread cache that holds the switches, so setting them affects only work done on the
     * current thread.
     */
    private final ThreadLocalCacheAccessor<String, Boolean> switchAccessor = ThreadLocalCacheAccessor.newInstance();

    /**
     * Rejects the request unless the REST APIs have been enabled by a system property.
     **/
    protected void assertRestAPIsEnabled() {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case. Either property is enough to enable the endpoints.
        boolean enableRestAPIs = Boolean.getBoolean("atlassian.dev.mode")
                                 || Boolean.getBoolean("scroll.runtime.rest.api.enabled");
        if (!enableRestAPIs) {
            // Thrown rather than returned, so the calling endpoint stops before any repository
            // lookup and the client gets a plain-text 400.
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                                                      .type(MediaType.TEXT_PLAIN_TYPE)
                                                      .entity(
                                                              "This endpoint is only used during testing and debugging scroll-runtime features and not "
                                                              + "needed in production environments. Therefore it is disabled, unless either the 'atlassian.dev.mode' or "
                                                              + "'scroll.runtime.rest.api.enabled' system property has been set to 'true'.")
                                                      .build());
        }
    }

    /**
     * Subclasses call this after assertRestAPIsEnabled. It never returns null.
     */
    protected Repository getRepositoryWithViewPermission(String repositoryKey, HttpServletRequest request) {
        Map<String, Object> properties = getRepositoryProperties(request);
        try {
            Repository repository = this.getRepository(repositoryKey, properties);
            // A missing repository and a repository the current user may not view both give 404,
            // so the response does not tell an unknown key from a forbidden one. For an anonymous
            // request the user passed here is whatever the thread-local holds.
            if (repository == null || !repository.hasPermission(AuthenticatedUserThreadLocal.get(), ContentPermission.VIEW)) {
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                                                          .build());
            }
            return repository;
        } catch (RepositoryException e) {
            // The exception message becomes the plain-text body of the 500 response.
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                                                      .entity(e.getMessage())
                                                      .type(MediaType.TEXT_PLAIN_TYPE)
                                                      .build());
        }
    }

    /**
     * Every request parameter becomes a repository property, so query parameters on any endpoint
     * that calls this are passed to the factories.
     */
    protected Map<String, Object> getRepositoryProperties(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String parameterName = paramNames.nextElement();
            // getParameter gives only the first value of a parameter, so for ?a=1&a=2 the map
            // holds a -> "1".
            result.put(parameterName, request.getParameter(parameterName));
        }
        return result;
    }

    protected Repository getRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException {
        // Remembers the current switch values. An absent value counts as false, so after the call
        // a key that was absent holds false instead of staying absent.
        Boolean filterSwitchPrevious = ObjectUtils.defaultIfNull(switchAccessor.get(VERSION_FILTERING_SWITCH_KEY), false);
        Boolean latestSwitchPrevious = ObjectUtils.defaultIfNull(switchAccessor.get(LATEST_VERSION_SWITCH_KEY), false);

        // enable the switches for this lookup only and restore the previous values afterwards
        try {
            // Both switches must be set before delegating so that they are in place during the
            // manager's factory calls.
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, true);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, true);

            return repositoryManager.getRepository(repositoryKey, properties);
        } finally {
            // Runs in finally, so the earlier values come back even when the manager throws.
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, filterSwitchPrevious);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, latestSwitchPrevious);
        }
    }

    protected List<RepositoryProperty> getAvailableProperties(String repositoryKey) {
        // Same save, set and restore pattern as getRepository, applied around the property
        // listing.
        Boolean previousFilteringValue = ObjectUtils.defaultIfNull(switchAccessor.get(VERSION_FILTERING_SWITCH_KEY), false);
        Boolean latestSwitchPrevious = ObjectUtils.defaultIfNull(switchAccessor.get(LATEST_VERSION_SWITCH_KEY), false);

        try {
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, true);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, true);

            return repositoryManager.getAvailableProperties(repositoryKey);
        } finally {
            switchAccessor.put(VERSION_FILTERING_SWITCH_KEY, previousFilteringValue);
            switchAccessor.put(LATEST_VERSION_SWITCH_KEY, latestSwitchPrevious);
        }
    }

}
