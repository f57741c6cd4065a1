package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

/**
 * A step that rewrites storage-format content before it is converted.
 */
public interface RuntimeTransformer {

    String transform(String content);

}
