/*
 * Turns any exception escaping a JAX-RS resource into a JSON response in Confluence's own error
 * format. It picks the converter class name from the running build number, then loads and
 * instantiates that class reflectively and calls convertServiceException. The returned bean's
 * getStatusCode becomes the HTTP status, and the bean itself becomes the body. If any step fails,
 * it logs both exceptions and returns a fixed 500 JSON body instead.
 */
package com.k15t.scroll.runtime.confluence;

import com.atlassian.confluence.setup.BuildInformation;

import java.lang.reflect.Method;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts exceptions in REST calls to the canonical Confluence error format, using the
 * ExceptionConverter of the running Confluence version.
 */
@Provider
@ConfluenceApi(below = ConfluenceApi.Version.v9_0)
public class RestExceptionMapper implements ExceptionMapper<Exception> {

    private static final Logger logger = LoggerFactory.getLogger(RestExceptionMapper.class);

    @Override
    public Response toResponse(Exception exception) {

        int buildNumber = Integer.parseInt(BuildInformation.INSTANCE.getMarketplaceBuildNumber());
        // For example, build 20452 is below 21117 and gets the older rest.api.model converter,
        // while build 21117 or any later one gets the rest.v2 package.
        String converterClassname = buildNumber < ConfluenceApi.Version.v9_0.getMarketplaceBuildNumber() ?
                "com.atlassian.confluence.rest.api.model.ExceptionConverter$Server" :
                "com.atlassian.confluence.rest.v2.api.model.ExceptionConverter$Server";

        try {
            // Resolved through the class loader that loaded BuildInformation rather than through
            // this class's own loader.
            Object exceptionConverter = BuildInformation.class
                    .getClassLoader()
                    .loadClass(converterClassname)
                    .getDeclaredConstructor()
                    .newInstance();

            Method convertServiceException = exceptionConverter
                    .getClass()
                    .getMethod("convertServiceException", Exception.class);

            Object errorBean = convertServiceException.invoke(exceptionConverter, exception);

            Method getStatusCode = errorBean.getClass().getMethod("getStatusCode");
            // The cast assumes getStatusCode returns a boxed Integer.
            int statusCode = (Integer) getStatusCode.invoke(errorBean);

            return Response.status(statusCode)
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(errorBean)
                    .build();

        } catch (Exception e) {
            // Reached on any reflective failure, including an exception thrown inside the
            // converter itself. The fallback body carries no detail of the original error, so the
            // logs are the only record of it.
            logger.error("Could not handle original exception due to another exception in the exception handler.");
            logger.error("Original exception:", exception);
            logger.error("Handler exception:", e);

            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(Map.of(
                            "statusCode", 500,
                            "message", "Error in exception handler."))
                    .build();
        }
    }
}
