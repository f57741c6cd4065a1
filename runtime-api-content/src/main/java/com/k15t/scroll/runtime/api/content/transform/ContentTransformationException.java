package com.k15t.scroll.runtime.api.content.transform;

/**
 * Unchecked, so a failed transformation passes through callers that declare nothing.
 */
public class ContentTransformationException extends RuntimeException {

    public ContentTransformationException(String message, Throwable cause) {
        super(message, cause);
    }

}
