// Stand-in for the plug-in framework's error about a module or plug-in that cannot be read.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message, Throwable cause) {
        super(message, cause);
    }

}
