/*
 * Ties a Restorer to the attributes of the HTTP request bound to the current thread through
 * Spring's RequestContextHolder.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class RequestUtil {

    /**
     * Restores the attributes of the current request; outside a request it does nothing.
     */
    static Restorer<String, Object> createRequestAttributeRestorer() {
        // The cast requires servlet-based request attributes.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            // With no request bound, the getter returns null and the setter discards values, so
            // set and close do nothing.
            return new Restorer<>(key -> null, (key, value) -> { });
        }
        HttpServletRequest request = attributes.getRequest();
        return new Restorer<>(request::getAttribute, request::setAttribute);
    }

}
