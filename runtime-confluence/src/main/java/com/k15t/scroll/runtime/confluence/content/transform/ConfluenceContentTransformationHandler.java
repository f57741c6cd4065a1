package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;

/**
 * A ContentTransformationHandler with the Confluence-specific hooks: template overrides and extra Velocity
 * context for override-aware macros, and macro definition updates before the conversion.
 */
public interface ConfluenceContentTransformationHandler extends ContentTransformationHandler {

    /**
     * @return the provider of override templates, or null for none
     */
    TemplateOverrideProvider getTemplateOverrideProvider();

    /**
     * @return entries added to the Velocity context of override-aware macros (the macro's own entries win), or
     * null for none
     */
    Map<String, Object> getAdditionalVelocityContext();

    /**
     * @return the macro definition to write back into the storage format
     */
    MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition);

}
