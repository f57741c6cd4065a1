// Stand-in for the plug-in framework's plug-in: its key and name.
package com.atlassian.plugin;

public class Plugin {

    private final String key;
    private final String name;

    public Plugin(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

}
