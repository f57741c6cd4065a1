// Stand-in for the host's CQL content model: the content's id and (expanded) space.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;

public class Content {

    private final ContentId id;
    private final Space space;

    public Content(ContentId id, Space space) {
        this.id = id;
        this.space = space;
    }

    public ContentId getId() {
        return id;
    }

    public Space getSpace() {
        return space;
    }

}
