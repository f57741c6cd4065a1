package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.time.Instant;

/**
 * A file attached to a Content, which can be reached again through getOwningContent.
 */
public interface Attachment {

    String getId();

    String getTitle();

    String getFileName();

    /**
     * Reading the file data can fail with IOException, unlike the metadata getters.
     */
    InputStream getContentAsStream() throws IOException;

    Content getOwningContent();

    String getContentType();

    String getVersion();

    Instant getCreationDate();

    Instant getLastModificationDate();

    /**
     * Can return an empty String if the creator is not known
     */
    String getCreator();

    /**
     * Can return an empty String if the last modifier is not known
     */
    String getLastModifier();

    boolean hasPermission(Principal principal, ContentPermission permission);

}
