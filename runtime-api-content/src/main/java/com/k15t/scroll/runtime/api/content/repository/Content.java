package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.security.Principal;
import java.time.Instant;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A page, blog post or repository description (see Type). Children, ancestors and neighbours are
 * reached as further Content.
 */
public interface Content {

    String getId();

    String getTitle();

    String getMetadata(String name);

    Type getType();

    /**
     * Gets the Storage Format content
     */
    String getContent() throws ContentTransformationException;

    /**
     * Gets the Storage Format content
     */
    String getContent(@Nullable ContentTransformationHandler contentTransformationHandler) throws ContentTransformationException;

    /**
     * Gets the View Format content
     */
    String getContent(ContentMode contentMode) throws ContentTransformationException;

    /**
     * Gets the View Format content
     */
    String getContent(ContentMode contentMode, @Nullable ContentTransformationHandler contentTransformationHandler) throws ContentTransformationException;

    /**
     * Has this content a index page, e.g. is a Confluence space homepage
     */
    boolean isHomePage();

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

    /**
     * Can return an empty String if the revision is not known
     */
    String getRevision();

    String getRevisionComment();

    String getUrl();

    String getShortUrl();

    Content getPrevious();

    Content getNext();

    List<? extends Content> getChildren();

    /**
     * Builds the stream from getChildren, so the full child list is still loaded. Implementations
     * may override this method.
     */
    default Stream<? extends Content> streamChildren() {
        return getChildren().stream();
    }

    boolean hasChildren();

    Content getParent();

    List<? extends Content> getAncestors();

    List<Attachment> getAttachments();

    Repository getRepository();

    List<String> getLabels();

    boolean hasPermission(Principal principal, ContentPermission permission);

    /**
     * Kind of content. This is separate from search.ContentType, which also covers users, statuses
     * and attachments.
     */
    public enum Type {
        PAGE, BLOG_POST, REPOSITORY_DESCRIPTION
    }

}
