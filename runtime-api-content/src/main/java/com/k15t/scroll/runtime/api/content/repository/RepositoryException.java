package com.k15t.scroll.runtime.api.content.repository;

/**
 * Unchecked, so repository creation failures pass through callers that declare nothing.
 */
public class RepositoryException extends RuntimeException {

    public RepositoryException(String message) {
        super(message);
    }

}
