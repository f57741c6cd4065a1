package com.k15t.scroll.runtime.confluence.content.transform;

import com.k15t.scroll.runtime.confluence.content.transform.render.Template;

/**
 * Offers templates that replace the default templates of override-aware macros.
 */
public interface TemplateOverrideProvider {

    /**
     * @return the template to render the macro with, or null to keep the macro's default template
     */
    Template getOverrideTemplate(String macroName);

}
