/*
 * Static helpers that let macros reach the transformation handler held by
 * ContentTransformationContext. Each lookup goes from context to handler, then checks that the
 * handler is the Confluence type. If any step is missing, it returns null, so callers must treat
 * null as meaning no override and no extra context.
 */
package com.k15t.scroll.runtime.confluence.content.macro;

import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContext;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class RuntimeMacroUtil {

    public static TemplateOverrideProvider getTemplateOverrideProvider() {
        ConfluenceContentTransformationHandler confluenceHandler = getConfluenceHandler();

        return confluenceHandler != null ? confluenceHandler.getTemplateOverrideProvider() : null;
    }

    @Nullable
    private static ConfluenceContentTransformationHandler getConfluenceHandler() {
        ContentTransformationHandler handler = getHandler();

        if (handler instanceof ConfluenceContentTransformationHandler) {
            return (ConfluenceContentTransformationHandler) handler;
        }
        return null;
    }

    @Nullable
    private static ContentTransformationHandler getHandler() {
        ContentTransformationContext transformationContext = ContentTransformationContext.get();
        return transformationContext != null ? transformationContext.getHandler() : null;
    }

    /**
     * The result starts as a copy of the additional entries, and the given entries are then put on
     * top. For example, additional {a=1, b=2} and given {b=3} yield {a=1, b=3}, in a new HashMap.
     */
    public static Map<String, Object> enrichContext(Map<String, Object> velocityContext) {

        Map<String, Object> additionalContext = getAdditionalContext();
        if (additionalContext != null) {
            Map<String, Object> enrichedContext = new HashMap<>(additionalContext);
            enrichedContext.putAll(velocityContext);
            return enrichedContext;
        }
        // Without a Confluence handler, the caller's own map is returned unchanged, not a copy.
        return velocityContext;
    }

    @Nullable
    private static Map<String, Object> getAdditionalContext() {
        ConfluenceContentTransformationHandler confluenceHandler = getConfluenceHandler();

        return confluenceHandler != null ? confluenceHandler.getAdditionalVelocityContext() : null;
    }
}
