// Stand-in for the host's CQL space model.
package com.atlassian.confluence.api.model.content;

public class Space {

    private final String key;

    public Space(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
