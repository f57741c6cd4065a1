// Stand-in for the renderer's error about content it cannot read or write.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {

    public XhtmlException(String message, Throwable cause) {
        super(message, cause);
    }

}
