package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.core.ContentEntityObject;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Turns the stored body of a page, blog post or space description into the view format of the
 * given mode.
 */
public interface ConfluenceContentTransformer {

    String transform(ContentEntityObject entity, ContentMode mode, @Nullable ContentTransformationHandler handler,
            ReferenceResolver referenceResolver, Map<String, Object> transformContext);

}
