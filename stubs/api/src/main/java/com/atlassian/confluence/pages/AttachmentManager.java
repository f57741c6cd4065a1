// Stand-in for the host's attachment manager.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.InputStream;
import java.util.List;

public interface AttachmentManager {

    /** The latest version of each attachment of the content, by file name. */
    List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content);

    /** The latest version of the content's attachment of that file name, or null. */
    Attachment getAttachment(ContentEntityObject content, String fileName);

    /** Every version of the attachment, oldest first. */
    List<Attachment> getAllVersions(Attachment attachment);

    InputStream getAttachmentData(Attachment attachment);

}
