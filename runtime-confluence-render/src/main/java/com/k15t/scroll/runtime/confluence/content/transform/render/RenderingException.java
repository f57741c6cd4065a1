package com.k15t.scroll.runtime.confluence.content.transform.render;

/**
 * Unchecked, so macros can render templates while declaring only their own exception.
 */
public class RenderingException extends RuntimeException {

    public RenderingException(String message, Exception cause) {
        super(message, cause);
    }

}
