/*
 * Checked search failure that always wraps another Exception as its cause.
 */
package com.k15t.scroll.runtime.api.content.search;

public class SearchException extends Exception {

    public SearchException(Exception cause) {
        super(cause);
    }

}
