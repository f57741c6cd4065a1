/*
 * Checks MacroTransformer, which rewrites storage-format content by passing each macro definition
 * to a ConfluenceContentTransformationHandler and writing the returned definition back. The
 * constructor builds a Spring context holding MacroManager, XhtmlContent and PageBuilderService,
 * and transform autowires each new transformer from that context. MarkingHandler records the body
 * each macro had and adds a "seen" parameter, so a test can see both what the handler received and
 * what was written back. The tests cover write-back, the web resources a JIRA macro requires, the
 * order of work for a cache macro's nested body, and handlers that are absent or not
 * Confluence-specific.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.api.content.transform.NoOpContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MacroTransformerTest {

    /**
     * An info macro with a title parameter and a rich-text body, used both on its own and nested
     * inside a cache macro.
     */
    private static final String INFO = "<ac:structured-macro ac:name=\"info\"><ac:parameter ac:name=\"title\">T</ac:parameter>"
            + "<ac:rich-text-body><p>b</p></ac:rich-text-body></ac:structured-macro>";

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    /** Body of each macro as the handler saw it, by macro name. */
    private final Map<String, String> seenBodies = new HashMap<>();

    MacroTransformerTest() {
        context.registerBean(MacroManager.class);
        context.registerBean(XhtmlContent.class);
        context.registerBean(PageBuilderService.class);
        // Has to run before transform calls getAutowireCapableBeanFactory, which needs a refreshed
        // context.
        context.refresh();
    }

    /** Marks each macro it sees with a "seen" parameter. */
    private class MarkingHandler extends NoOpContentTransformationHandler implements ConfluenceContentTransformationHandler {

        @Override
        public TemplateOverrideProvider getTemplateOverrideProvider() {
            return null;
        }

        @Override
        public Map<String, Object> getAdditionalVelocityContext() {
            return null;
        }

        @Override
        public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
            // The body is recorded before the parameter is added, so it is the body exactly as the
            // transformer handed it over.
            seenBodies.put(macroDefinition.getName(), Streamables.writeToString(macroDefinition.getBody().getBodyStream()));
            macroDefinition.getParameters().put("seen", "yes");
            return macroDefinition;
        }
    }

    private String transform(ContentTransformationHandler handler, String storage) {
        // A new transformer is built for each call and then autowired, so its injected
        // collaborators are this test's beans.
        MacroTransformer transformer = new MacroTransformer(handler, new ConversionContext(null));
        context.getAutowireCapableBeanFactory().autowireBean(transformer);
        return transformer.transform(storage);
    }

    @Test
    void theHandlersMacroDefinitionIsWrittenBack() {
        // The "seen" parameter is placed after the existing title parameter and before the body,
        // and the paragraph in front of the macro stays unchanged.
        assertEquals("<p>a</p><ac:structured-macro ac:name=\"info\"><ac:parameter ac:name=\"title\">T</ac:parameter>"
                        + "<ac:parameter ac:name=\"seen\">yes</ac:parameter><ac:rich-text-body><p>b</p></ac:rich-text-body></ac:structured-macro>",
                transform(new MarkingHandler(), "<p>a</p>" + INFO));
    }

    @Test
    void aJiraMacroRequiresItsWebResources() {
        transform(new MarkingHandler(), "<ac:structured-macro ac:name=\"JIRA\"><ac:parameter ac:name=\"key\">X-1</ac:parameter>"
                + "<ac:plain-text-body><![CDATA[a < b]]></ac:plain-text-body></ac:structured-macro>");
        // Transforming a JIRA macro must request exactly these two web resources from the
        // PageBuilderService, in this order.
        assertEquals(List.of("confluence.extra.jira:common-resources", "confluence.extra.jira:jira-issues-view-mode-resources"),
                context.getBean(PageBuilderService.class).drainRequiredResources());
        // The plain-text body reaches the handler as its CDATA text, with "<" unescaped.
        assertEquals("a < b", seenBodies.get("JIRA"));
    }

    @Test
    void aCacheMacrosBodyIsTransformedBeforeTheHandlerSeesIt() {
        String result = transform(new MarkingHandler(),
                "<ac:structured-macro ac:name=\"cache\"><ac:rich-text-body>" + INFO + "</ac:rich-text-body></ac:structured-macro>");
        // The cache macro's recorded body already holds the inner info macro's "seen" parameter,
        // so the inner macro was handled before the outer one's definition reached the handler.
        assertTrue(seenBodies.get("cache").contains("<ac:parameter ac:name=\"seen\">yes</ac:parameter><ac:rich-text-body>"),
                seenBodies.get("cache"));
        // Both macros carry the parameter in the output: the outer one right after its start tag,
        // and the inner one after its title.
        assertEquals("<ac:structured-macro ac:name=\"cache\"><ac:parameter ac:name=\"seen\">yes</ac:parameter><ac:rich-text-body>"
                + INFO.replace("</ac:parameter>", "</ac:parameter><ac:parameter ac:name=\"seen\">yes</ac:parameter>")
                + "</ac:rich-text-body></ac:structured-macro>", result);
    }

    @Test
    void withoutConfluenceHandlerTheContentStaysAsItWas() {
        String storage = "<p>a<br/></p>" + INFO;
        // A null handler and a handler that is not a ConfluenceContentTransformationHandler both
        // leave the content exactly as it was, including the self-closing br.
        assertEquals(storage, transform(null, storage));
        assertEquals(storage, transform(new NoOpContentTransformationHandler(), storage));
        assertTrue(seenBodies.isEmpty());
    }
}
