/*
 * Extends the Confluence storage-to-view conversion for Comala Workflows content. Each call reads
 * two flags from the transform context and, when asked, switches the conversion to the published
 * release view. It then marks the conversion so that Comala's own transform to published is
 * skipped and runs the base conversion. Finally, when asked, it wraps the output in the workflow
 * header and footer HTML.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.comalatech.workflow.WorkflowService;
import com.k15t.scroll.repository.confluence.transform.AbstractConfluenceContentTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComalaWorkflowsContentTransformer extends AbstractConfluenceContentTransformer {

    /**
     * These context keys are set by the repository page; the class-name prefix keeps them apart
     * from other transform parameters.
     */
    static final String TRANSFORM_TO_PUBLISHED_PARAM = ComalaWorkflowsContentTransformer.class.getName() + ":published-only";

    static final String SHOW_WORKFLOW_PAGE_SECTIONS_PARAM = ComalaWorkflowsContentTransformer.class.getName() + ":show-workflow-page-sections";

    private static final String SKIP_TRANSFORM_TO_PUBLISHED_COMALA_OPT =
            "com.comala.workflows:skip-transform-to-published";

    @Autowired
    private WorkflowService workflowService;

    @Override
    protected String convertStorageToView(String content, ConversionContext conversionContext, ConfluenceContentTransformationHandler handler, boolean pageLayoutProcessingEnabled, Map<String, Object> transformContext) {

        // A missing key or a value that is not Boolean.TRUE counts as false.
        boolean transformToPublished = Boolean.TRUE.equals(transformContext.get(TRANSFORM_TO_PUBLISHED_PARAM));
        boolean showWorkflowPageSection = Boolean.TRUE.equals(transformContext.get(SHOW_WORKFLOW_PAGE_SECTIONS_PARAM));

        if (transformToPublished) {
            // Comala Workflows
            // only include content that has been published
            conversionContext.setProperty("releaseview", true);
        }


        // The skip flag is set both through the restorer and on the conversion context;
        // try-with-resources closes the restorer even if the base conversion throws.
        try (Restorer<String, Object> restorer = RequestUtil.createRequestAttributeRestorer()) {
            // Comala Workflows
            restorer.set(SKIP_TRANSFORM_TO_PUBLISHED_COMALA_OPT, true);
            conversionContext.setProperty(SKIP_TRANSFORM_TO_PUBLISHED_COMALA_OPT, true);

            String result = super.convertStorageToView(content, conversionContext, handler, pageLayoutProcessingEnabled, transformContext);

            if (showWorkflowPageSection) {
                Map<String, String> elements = workflowService.getWorkflowHtmlElements(conversionContext.getEntity(), transformToPublished);

                // The header and footer each pass through HtmlUtil.defaultIfHtmlBlank before they
                // are joined around the body in the fixed order header, body, footer.
                String header = HtmlUtil.defaultIfHtmlBlank(elements.get("header"));
                String footer = HtmlUtil.defaultIfHtmlBlank(elements.get("footer"));

                result = header + result + footer;
            }

            return result;
        }

    }

}
