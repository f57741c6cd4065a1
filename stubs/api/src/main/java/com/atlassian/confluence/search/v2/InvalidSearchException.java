// Stand-in for the host's error for a search it cannot parse.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {

    public InvalidSearchException(String message) {
        super(message);
    }

}
