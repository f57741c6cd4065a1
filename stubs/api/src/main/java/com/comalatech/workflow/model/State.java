// Stand-in for the workflow app's state of a page: name, published or not, the page version it was set on.
package com.comalatech.workflow.model;

import java.util.Date;

public class State extends Activity {

    private final String name;
    private final boolean published;
    private final int contentVersion;

    public State(String name, boolean published, int contentVersion, Date date) {
        super(date);
        this.name = name;
        this.published = published;
        this.contentVersion = contentVersion;
    }

    public String getName() {
        return name;
    }

    public boolean isPublished() {
        return published;
    }

    public int getContentVersion() {
        return contentVersion;
    }

}
