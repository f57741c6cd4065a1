/*
 * Adapts one Confluence attachment to the runtime Attachment interface, mostly by passing calls
 * through. The numeric id and version become strings, Date values become Instant, and a missing
 * creator or modifier becomes an empty string. It keeps no state beyond its three constructor
 * arguments.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.pages.AttachmentManager;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.io.InputStream;
import java.security.Principal;
import java.time.Instant;
import java.util.Optional;

/**
 * Wraps a Confluence attachment as an Attachment of its owning content. The data is read through
 * the AttachmentManager, and permissions are those of the owning content.
 */
public class ConfluenceAttachment implements Attachment {

    private final com.atlassian.confluence.pages.Attachment confluenceAttachment;
    private final Content owningContent;
    /**
     * Used only to read the attachment's data.
     */
    private final AttachmentManager attachmentManager;


    public ConfluenceAttachment(com.atlassian.confluence.pages.Attachment confluenceAttachment, Content owningContent,
            AttachmentManager attachmentManager) {
        this.confluenceAttachment = confluenceAttachment;
        this.owningContent = owningContent;
        this.attachmentManager = attachmentManager;
    }


    @Override
    public String getId() {
        return confluenceAttachment.getIdAsString();
    }


    @Override
    public String getTitle() {
        return confluenceAttachment.getTitle();
    }


    @Override
    public String getFileName() {
        return confluenceAttachment.getFileName();
    }


    @Override
    public InputStream getContentAsStream() {
        // Each call asks the AttachmentManager again for the data; closing the returned stream is
        // up to the caller.
        return attachmentManager.getAttachmentData(confluenceAttachment);
    }


    @Override
    public Content getOwningContent() {
        return owningContent;
    }


    @Override
    public String getContentType() {
        return confluenceAttachment.getMediaType();
    }


    @Override
    public String getVersion() {
        // The version number as a decimal string, for example 3 becomes "3".
        return Integer.toString(confluenceAttachment.getVersion());
    }


    @Override
    public Instant getCreationDate() {
        return confluenceAttachment.getCreationDate().toInstant();
    }


    @Override
    public Instant getLastModificationDate() {
        return confluenceAttachment.getLastModificationDate().toInstant();
    }


    @Override
    public String getCreator() {
        // A missing creator gives "" here, whereas ConfluenceSpaceDescription gives null in the
        // same case.
        return Optional.ofNullable(confluenceAttachment.getCreator()).map(Principal::getName).orElse("");
    }


    @Override
    public String getLastModifier() {
        return Optional.ofNullable(confluenceAttachment.getLastModifier()).map(Principal::getName).orElse("");
    }


    @Override
    public boolean hasPermission(Principal principal, ContentPermission permission) {
        // Checking the owning content means that a Comala page's rules, not the attachment's own,
        // decide access.
        return owningContent.hasPermission(principal, permission);
    }


}
