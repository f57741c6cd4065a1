package com.k15t.scroll.runtime.confluence.content.transform;

import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import javax.annotation.Nullable;

/**
 * The transformation that runs on the current thread, so that macros run by the renderer see its handler. It is
 * set through the {@link ContentTransformationContextService}.
 */
public class ContentTransformationContext {

    private static final ThreadLocal<ContentTransformationContext> CURRENT = new ThreadLocal<>();

    @Nullable
    private final ContentTransformationHandler handler;

    ContentTransformationContext(@Nullable ContentTransformationHandler handler) {
        this.handler = handler;
    }

    /**
     * @return the current context, or null outside a transformation
     */
    @Nullable
    public static ContentTransformationContext get() {
        return CURRENT.get();
    }

    /**
     * Makes the given context (null: none) the current one and returns the one it replaces.
     */
    static ContentTransformationContext set(@Nullable ContentTransformationContext context) {
        ContentTransformationContext previous = CURRENT.get();
        if (context != null) {
            CURRENT.set(context);
        } else {
            CURRENT.remove();
        }
        return previous;
    }

    @Nullable
    public ContentTransformationHandler getHandler() {
        return handler;
    }

}
