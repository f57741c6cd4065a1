// Stand-in for the host's attachment: one version of a file attached to a page or blog post.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Attachment extends ContentEntityObject {

    private final String mediaType;
    private final ContentEntityObject container;

    public Attachment(long id, String fileName, String mediaType, ContentEntityObject container) {
        super(id, fileName, container.getSpace());
        this.mediaType = mediaType;
        this.container = container;
    }

    @Override
    public String getType() {
        return "attachment";
    }

    public String getFileName() {
        return getTitle();
    }

    public String getMediaType() {
        return mediaType;
    }

    /** The latest version of the page or blog post it is attached to. */
    public ContentEntityObject getContainer() {
        return container;
    }

}
