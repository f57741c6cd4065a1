package com.k15t.scroll.runtime.confluence.content.transform;

import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import javax.annotation.Nullable;

/**
 * Runs conversions with a handler as the current {@link ContentTransformationContext}.
 */
public interface ContentTransformationContextService {

    /**
     * Runs the work with a context for the handler as the current one. Afterwards the context that was current
     * before (if any) is current again, so nested runs restore the outer one.
     */
    <T, E extends Exception> T runInContext(@Nullable ContentTransformationHandler handler, Work<T, E> work) throws E;

    /**
     * The work to run, which may throw a checked exception of its own.
     */
    @FunctionalInterface
    interface Work<T, E extends Exception> {

        T run() throws E;

    }

}
