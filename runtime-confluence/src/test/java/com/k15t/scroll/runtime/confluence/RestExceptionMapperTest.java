/*
 * Checks how RestExceptionMapper builds responses depending on the marketplace build number in
 * BuildInformation. Below build 21117 the response carries the exception's own status and message
 * in an ErrorBean: 404 for NotFoundException and 500 for others. From 21117 on, when the converter
 * that build needs is absent, the response is a fixed 500 body.
 */
package com.k15t.scroll.runtime.confluence;

import com.atlassian.confluence.rest.api.model.ExceptionConverter;
import com.atlassian.confluence.setup.BuildInformation;

import java.util.Map;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RestExceptionMapperTest {

    /**
     * Saved before any test changes the shared singleton, so restoreBuild can put it back after
     * each test.
     */
    private final String build = BuildInformation.INSTANCE.getMarketplaceBuildNumber();

    @AfterEach
    void restoreBuild() {
        BuildInformation.INSTANCE.setMarketplaceBuildNumber(build);
    }

    @Test
    void belowBuild21117TheConvertersStatusAndBodyAreReturned() {
        // 21116 is the last build below the 21117 boundary, so the older path is taken.
        BuildInformation.INSTANCE.setMarketplaceBuildNumber("21116");
        Response notFound = new RestExceptionMapper().toResponse(new NotFoundException("no such page"));
        assertEquals(404, notFound.getStatus());
        assertEquals("no such page", ((ExceptionConverter.ErrorBean) notFound.getEntity()).getMessage());

        Response failure = new RestExceptionMapper().toResponse(new IllegalStateException("broken"));
        assertEquals(500, failure.getStatus());
        assertEquals("broken", ((ExceptionConverter.ErrorBean) failure.getEntity()).getMessage());
    }

    @Test
    void fromBuild21117WithoutItsConverterTheFixedBodyIsReturned() {
        // 21117 is the first build on the newer path, and its converter is absent here, so the
        // mapper falls back to the fixed body.
        BuildInformation.INSTANCE.setMarketplaceBuildNumber("21117");
        Response response = new RestExceptionMapper().toResponse(new NotFoundException("no such page"));
        assertEquals(500, response.getStatus());
        assertEquals(Map.of("statusCode", 500, "message", "Error in exception handler."), response.getEntity());
    }
}
