// Stand-in for the renderer's error of a macro that cannot be run.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

    public MacroExecutionException(String message) {
        super(message);
    }

}
