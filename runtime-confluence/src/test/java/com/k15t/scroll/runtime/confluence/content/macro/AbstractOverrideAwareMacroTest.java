/*
 * Checks that AbstractOverrideAwareMacro renders with an override template when the current
 * handler's provider gives one for the macro's name, and with its default Velocity template
 * otherwise. The anonymous macro is named "box", builds its context from the title parameter and
 * the body, and uses templates/box.vm. Handlers are made current through
 * DefaultContentTransformationContextService, so the macro finds them via the thread's
 * ContentTransformationContext. The expected strings show how the handler's extra Velocity context
 * is merged.
 */
package com.k15t.scroll.runtime.confluence.content.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.sal.api.component.ComponentLocator;
import com.k15t.scroll.runtime.api.content.transform.NoOpContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContext;
import com.k15t.scroll.runtime.confluence.content.transform.DefaultContentTransformationContextService;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;
import com.k15t.scroll.runtime.confluence.content.transform.render.Template;

import java.io.Writer;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AbstractOverrideAwareMacroTest {

    private final DefaultContentTransformationContextService service = new DefaultContentTransformationContextService();

    /**
     * The macro's own context holds "title" and "body". Because the handler also supplies "title",
     * the expected outputs show which side wins.
     */
    private final AbstractOverrideAwareMacro macro = new AbstractOverrideAwareMacro() {
        @Override
        protected Map<String, Object> getVelocityContext(Map<String, String> parameters, ConversionContext context, String body) {
            return Map.of("title", parameters.get("title"), "body", body);
        }

        @Override
        protected String getMacroName() {
            return "box";
        }

        @Override
        public String getDefaultTemplatePath() {
            return "templates/box.vm";
        }
    };

    @BeforeAll
    static void velocity() {
        VelocityHelperService velocity = new VelocityHelperService();
        // ComponentLocator returns this single VelocityHelperService for any type, so the default
        // template renders without a running host.
        ComponentLocator.setLookup(type -> velocity);
    }

    /** Overrides the template of the named macro; its context adds "title" and "extra". */
    private static ConfluenceContentTransformationHandler handler(String overriddenMacro) {
        Template override = new Template() {
            @Override
            public String render(Map<String, Object> context) {
                // Prints title, extra and body in that order, so the result shows both that this
                // template was chosen and what the merged context held.
                return "override " + context.get("title") + " " + context.get("extra") + " " + context.get("body");
            }

            @Override
            public void render(Map<String, Object> context, Writer writer) {
            }
        };
        // Gives the override only for the named macro, and null for any other name keeps the
        // macro's default template.
        TemplateOverrideProvider provider = name -> name.equals(overriddenMacro) ? override : null;
        return new Handler(provider);
    }

    private static class Handler extends NoOpContentTransformationHandler implements ConfluenceContentTransformationHandler {

        private final TemplateOverrideProvider provider;

        Handler(TemplateOverrideProvider provider) {
            this.provider = provider;
        }

        @Override
        public TemplateOverrideProvider getTemplateOverrideProvider() {
            return provider;
        }

        @Override
        public Map<String, Object> getAdditionalVelocityContext() {
            // "title" clashes with the macro's own entry, and the expected "mine" shows that the
            // macro's value wins. "extra" appears only while a handler is current.
            return Map.of("title", "handler's", "extra", "E");
        }

        @Override
        public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
            return macroDefinition;
        }
    }

    private String execute() throws Exception {
        // The title "mine" and body "B" are the values the expected strings are built from.
        return macro.execute(Map.of("title", "mine"), "B", null);
    }

    @Test
    void theOverrideTemplateIsUsedWhenTheProviderGivesOne() throws Exception {
        String result = service.runInContext(handler("box"), () -> {
            // A nested run with another handler restores the outer context when it ends.
            service.runInContext(handler("other"), this::execute);
            // Runs after the nested run has ended, so the outer "box" handler is current again and
            // the override is used.
            return execute();
        });
        assertEquals("override mine E B", result);
        // Once the outermost run ends, no context is left on the thread.
        assertNull(ContentTransformationContext.get());
    }

    @Test
    void theDefaultTemplateIsUsedOtherwise() throws Exception {
        // This handler overrides only "other", so "box" falls back to templates/box.vm, which
        // still receives the handler's "extra".
        assertEquals("default mine E B", service.runInContext(handler("other"), this::execute).trim());
        // Outside any run no handler is current, so no extra entry is added and Velocity leaves
        // the unresolved $extra reference as written.
        assertEquals("default mine $extra B", execute().trim());
    }
}
