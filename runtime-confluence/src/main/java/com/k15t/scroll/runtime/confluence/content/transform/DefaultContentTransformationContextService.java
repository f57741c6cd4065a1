/*
 * Swaps the thread's ContentTransformationContext: it installs a context for the handler, runs the
 * work, then restores whatever was current before, and is exported as a plug-in service.
 */
package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

@ExportAsService
@Component
public class DefaultContentTransformationContextService implements ContentTransformationContextService {

    @Override
    public <T, E extends Exception> T runInContext(@Nullable ContentTransformationHandler handler, Work<T, E> work) throws E {
        ContentTransformationContext outer = ContentTransformationContext.set(new ContentTransformationContext(handler));
        try {
            return work.run();
        } finally {
            // Done in finally so that the outer context, or none, returns even when the work
            // throws.
            ContentTransformationContext.set(outer);
        }
    }

}
