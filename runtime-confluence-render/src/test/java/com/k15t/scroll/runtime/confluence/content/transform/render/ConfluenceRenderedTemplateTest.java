/*
 * Checks that ConfluenceRenderedTemplate renders a classpath Velocity template and turns failures
 * into RenderingException. setUpHost runs once before all tests and makes ComponentLocator return
 * one VelocityHelperService for every lookup, so rendering works without a running host.
 */
package com.k15t.scroll.runtime.confluence.content.transform.render;

import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.sal.api.component.ComponentLocator;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfluenceRenderedTemplateTest {

    @BeforeAll
    static void setUpHost() {
        VelocityHelperService velocity = new VelocityHelperService();
        ComponentLocator.setLookup(type -> velocity);
    }

    @Test
    void rendersClasspathTemplateWithoutChangingCallersMap() {
        // A mutable copy, so any entry the template wrote into the caller's map would make the
        // later equality check fail.
        Map<String, Object> context = new HashMap<>(Map.of("name", "World"));
        StringWriter writer = new StringWriter();

        new ConfluenceRenderedTemplate("templates/greeting.vm").render(context, writer);

        assertEquals("Hello, World!", writer.toString());
        assertEquals(Map.of("name", "World"), context);
    }

    @Test
    void failingTemplateGivesRenderingException() {
        // A template that fails while rendering and a path with no template behind it must both
        // end in the unchecked RenderingException.
        assertThrows(RenderingException.class, () -> new ConfluenceRenderedTemplate("templates/broken.vm").render(Map.of()));
        assertThrows(RenderingException.class, () -> new ConfluenceRenderedTemplate("templates/missing.vm").render(Map.of()));
    }

}
