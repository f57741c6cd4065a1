/*
 * Renders a macro through a template chosen at execution time. If the current Confluence
 * transformation handler has an override for the macro's name, that override is used; otherwise a
 * new ConfluenceRenderedTemplate is built from the default template path. Subclasses supply only
 * the name and the template context.
 */
package com.k15t.scroll.runtime.confluence.content.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;
import com.k15t.scroll.runtime.confluence.content.transform.render.ConfluenceRenderedTemplate;
import com.k15t.scroll.runtime.confluence.content.transform.render.Template;

import java.util.Map;

public abstract class AbstractOverrideAwareMacro implements OverrideAwareMacro {

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {

        TemplateOverrideProvider overrideProvider = RuntimeMacroUtil.getTemplateOverrideProvider();
        // Null both when no provider is available and when no override exists for this name, and
        // either way the default template is used.
        Template template = overrideProvider != null ? overrideProvider.getOverrideTemplate(getMacroName()) : null;

        // On equal keys, entries from getVelocityContext take precedence over the handler's
        // additional context.
        Map<String, Object> velocityContext = RuntimeMacroUtil.enrichContext(getVelocityContext(parameters, context, body));

        if (template != null) {
            return template.render(velocityContext);
        } else {
            return getDefaultTemplate().render(velocityContext);
        }
    }

    private ConfluenceRenderedTemplate getDefaultTemplate() throws MacroExecutionException {
        return new ConfluenceRenderedTemplate(getDefaultTemplatePath());
    }

    protected abstract Map<String, Object> getVelocityContext(Map<String, String> parameters, ConversionContext context, String body) throws MacroExecutionException;

    protected abstract String getMacroName();
}
