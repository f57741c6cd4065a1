// Stand-in for the iframe-app library's action of an app in a space's tools: the space comes from "key".
package com.k15t.spark.confluence;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

public abstract class ConfluenceIframeSpaceAppAction extends ConfluenceIframeAppAction {

    private SpaceManager spaceManager;
    private String key;

    public Space getSpace() {
        return spaceManager.getSpace(key);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

}
