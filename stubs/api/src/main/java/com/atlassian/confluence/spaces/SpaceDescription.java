// Stand-in for the host's space description: the content item holding a space's description body.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

public class SpaceDescription extends ContentEntityObject {

    public SpaceDescription(long id, Space space) {
        super(id, space.getName(), space);
    }

    @Override
    public String getType() {
        return "spacedesc";
    }

}
