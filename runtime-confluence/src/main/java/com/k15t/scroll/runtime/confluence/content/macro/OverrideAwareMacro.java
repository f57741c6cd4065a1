package com.k15t.scroll.runtime.confluence.content.macro;

import com.atlassian.confluence.macro.Macro;

/**
 * A macro rendered with a template that a transformation may override.
 */
public interface OverrideAwareMacro extends Macro {

    /**
     * The classpath path of the template used when no override is given.
     */
    String getDefaultTemplatePath();

}
