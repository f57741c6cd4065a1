/*
 * Renders a Velocity template at a fixed path through Confluence's helper service, passing a copy
 * of the caller's context and reporting any failure as RenderingException.
 */
package com.k15t.scroll.runtime.confluence.content.transform.render;

import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.sal.api.component.ComponentLocator;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class ConfluenceRenderedTemplate implements Template {

    private final String templatePath;
    private final VelocityHelperService velocityHelperService;

    public ConfluenceRenderedTemplate(String templatePath) {
        this.templatePath = templatePath;
        // The service is looked up once, at construction, so it must already be available when the
        // template object is created.
        velocityHelperService = ComponentLocator.getComponent(VelocityHelperService.class);
    }

    @Override
    public String render(Map<String, Object> context) throws RenderingException {
        try {
            return velocityHelperService.getRenderedTemplate(templatePath, createMutableContext(context));
        } catch (Exception e) {
            throw new RenderingException("Failed to render template.", e);
        }
    }

    @Override
    public void render(Map<String, Object> context, Writer writer) throws RenderingException {
        try {
            // The whole output is built as a string before anything is written. A write error is
            // reported as RenderingException too.
            writer.write(render(context));
        } catch (Exception e) {
            throw new RenderingException("Failed to render template.", e);
        }
    }

    private Map<String, Object> createMutableContext(Map<String, Object> context) {
        // The copy keeps the caller's map unchanged by the service. A null context throws here,
        // and render reports it as RenderingException.
        return new HashMap<>(context);
    }
}
