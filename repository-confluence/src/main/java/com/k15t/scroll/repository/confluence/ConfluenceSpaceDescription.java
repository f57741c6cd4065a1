/*
 * Presents a space description as Content. Its body is rendered by the autowired
 * SimpleConfluenceContentTransformer, its title is the repository's name, and its URL is built
 * from the application's base URL and the repository key. The four getContent overloads all funnel
 * into one, which defaults to ContentMode.FULL and no handler. The two @Autowired fields are null
 * until the instance is autowired, so getContent and getUrl need that step first.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Wraps the description of the repository's space as Content. It has no place in the page tree,
 * so it has no navigation, and its permissions are those of the repository.
 */
class ConfluenceSpaceDescription implements Content, ConfluenceContent {

    /**
     * Supplies the canonical base URL for getUrl.
     */
    @Autowired
    private ApplicationProperties applicationProperties;

    @Autowired
    private SimpleConfluenceContentTransformer contentTransformer;

    private final SpaceDescription spaceDescription;
    /**
     * Supplies the title, the key used in getUrl, and the permission answers.
     */
    private final SimpleConfluenceRepository repository;


    ConfluenceSpaceDescription(SpaceDescription spaceDescription, SimpleConfluenceRepository repository) {
        this.spaceDescription = spaceDescription;
        this.repository = repository;
    }


    @Override
    public String getId() {
        return spaceDescription.getIdAsString();
    }


    @Override
    public String getTitle() {
        // Uses the repository's name rather than anything stored on the description.
        return repository.getName();
    }


    @Override
    public String getMetadata(String name) {
        // No metadata exists for any name.
        return null;
    }


    @Override
    public Type getType() {
        return Type.REPOSITORY_DESCRIPTION;
    }


    @Override
    public String getContent() {
        return getContent(ContentMode.FULL, null);
    }


    @Override
    public String getContent(ContentTransformationHandler handler) {
        return getContent(ContentMode.FULL, handler);
    }


    @Override
    public String getContent(ContentMode mode) {
        return getContent(mode, null);
    }


    @Override
    public String getContent(ContentMode mode, ContentTransformationHandler handler) {
        // The transformer receives the repository and an empty map along with the description.
        return contentTransformer.transform(spaceDescription, mode, handler, repository, Collections.emptyMap());
    }


    @Override
    public boolean isHomePage() {
        return false;
    }


    @Override
    public Instant getCreationDate() {
        return spaceDescription.getCreationDate().toInstant();
    }


    @Override
    public Instant getLastModificationDate() {
        return spaceDescription.getLastModificationDate().toInstant();
    }


    @Override
    public String getCreator() {
        // A missing creator gives null, unlike ConfluenceAttachment, which gives "".
        return Optional.ofNullable(spaceDescription.getCreator()).map(Principal::getName).orElse(null);
    }


    @Override
    public String getLastModifier() {
        return Optional.ofNullable(spaceDescription.getLastModifier()).map(Principal::getName).orElse(null);
    }


    @Override
    public String getRevision() {
        // The description's version number as a string, for example version 7 becomes "7".
        return Integer.toString(spaceDescription.getVersion());
    }


    @Override
    public String getRevisionComment() {
        return spaceDescription.getVersionComment();
    }


    @Override
    public String getUrl() {
        // The canonical base URL followed by "/display/" and the key; for example, key DOC ends in
        // "/display/DOC".
        return applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/display/" + repository.getKey();
    }


    @Override
    public String getShortUrl() {
        // There is no separate short form.
        return getUrl();
    }


    @Override
    public Content getPrevious() {
        return null;
    }


    @Override
    public Content getNext() {
        return null;
    }


    @Override
    public List<? extends Content> getChildren() {
        // Empty lists rather than null, so callers can iterate without a null check.
        return Collections.emptyList();
    }


    @Override
    public boolean hasChildren() {
        return false;
    }


    @Override
    public Content getParent() {
        return null;
    }


    @Override
    public List<? extends Content> getAncestors() {
        return Collections.emptyList();
    }


    @Override
    public List<Attachment> getAttachments() {
        // No attachments are listed, whatever the description has stored.
        return Collections.emptyList();
    }


    @Override
    public Repository getRepository() {
        return repository;
    }


    @Override
    public List<String> getLabels() {
        List<String> labelNames = new ArrayList<>();
        // Keeps the order of spaceDescription.getLabels.
        for (Label label : spaceDescription.getLabels()) {
            labelNames.add(label.getName());
        }
        return labelNames;
    }


    @Override
    public boolean hasPermission(Principal principal, ContentPermission permission) {
        return repository.hasPermission(principal, permission);
    }


    @Override
    public SpaceDescription getConfluenceContent() {
        // Returns the raw SpaceDescription. Because it is not an AbstractPage,
        // ComalaWorkflowsRepository.toComalaContent hands this object back unwrapped.
        return spaceDescription;
    }

}
