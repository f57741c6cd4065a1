/*
 * Exposes one version of a Confluence AbstractPage to the Scroll runtime as exportable Content in
 * a Comala Workflows repository. Subclasses supply two pages. The version being exported provides
 * the id, title, dates, authors, revision and body. The latest version provides attachments,
 * labels, and the identity used by equals and hashCode. The body is rendered through
 * ComalaWorkflowsContentTransformer, with flags that say whether to render only published content
 * and whether to add workflow header and footer sections; when an export error message is set,
 * that message replaces the body.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.TinyUrl;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.repository.confluence.ConfluenceAttachment;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implements both the runtime's Content interface and ConfluenceContent; getConfluenceContent
 * returns the exported version, not the latest one.
 */
abstract class AbstractComalaWorkflowsRepositoryAbstractPage implements Content, ConfluenceContent {

    /**
     * Holds the storage-format markup for the error body: an inline excerpt macro that wraps a
     * warning macro titled Not Published, with the HTML-escaped message inserted at %s by
     * String.format.
     */
    private static final String ERROR_MESSAGE =
            "<ac:structured-macro ac:name=\"excerpt\">" +
                    "  <ac:parameter ac:name=\"atlassian-macro-output-type\">INLINE</ac:parameter>" +
                    "  <ac:rich-text-body>" +
                    "    <ac:structured-macro ac:name=\"warning\">" +
                    "      <ac:parameter ac:name=\"title\">Not Published</ac:parameter>" +
                    "      <ac:rich-text-body>" +
                    "        <p>%s</p>" +
                    "      </ac:rich-text-body>" +
                    "    </ac:structured-macro>" +
                    "  </ac:rich-text-body>" +
                    "</ac:structured-macro>";

    /**
     * Maps attachments to the versions used when only published content is exported;
     * getAttachments and getAttachment pass null instead of this map when transformToPublished is
     * false.
     */
    private final Map<String, Integer> attachmentVersions;

    private final boolean transformToPublished;

    private final boolean showWorkflowPageSections;

    /**
     * A non-blank value makes getContent return this message in place of the page body.
     */
    private final String exportErrorMessage;

    final ComalaWorkflowsRepository repository;

    /**
     * These collaborators are field-injected, so they are set only after the constructor has run
     * and the constructor cannot use them.
     */
    @Autowired
    private ComalaWorkflowsRepositoryPermissionHelper permissionHelper;
    @Autowired
    private ComalaWorkflowsHelper workflowsHelper;
    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private ComalaWorkflowsContentTransformer contentTransformer;
    @Autowired
    private AttachmentManager attachmentManager;

    AbstractComalaWorkflowsRepositoryAbstractPage(ComalaWorkflowsRepository repository,
            boolean transformToPublished,
            boolean showWorkflowPageSections,
            Map<String, Integer> attachmentVersions,
            String exportErrorMessage) {
        this.repository = repository;
        this.transformToPublished = transformToPublished;
        this.attachmentVersions = attachmentVersions;
        this.showWorkflowPageSections = showWorkflowPageSections;
        this.exportErrorMessage = exportErrorMessage;
    }

    /**
     * Returns the version whose data and body are exported, which may be older than the latest
     * version.
     */
    abstract AbstractPage getAbstractPage();

    /**
     * Returns the current version of the same page; attachments and labels are read from it, and
     * it decides equality.
     */
    abstract AbstractPage getLatestVersionOfAbstractPage();

    String getExportErrorMessage() {
        return exportErrorMessage;
    }

    @Override
    public String getId() {
        return getAbstractPage().getIdAsString();
    }

    @Override
    public String getTitle() {
        return getAbstractPage().getTitle();
    }

    @Override
    public String getMetadata(String key) {
        return null;
    }

    @Override
    public ComalaWorkflowsRepository getRepository() {
        return repository;
    }

    @Override
    public String getContent() {
        return getContent(ContentMode.FULL, null);
    }

    @Override
    public String getContent(ContentTransformationHandler handler) throws ContentTransformationException {
        return getContent(ContentMode.FULL, handler);
    }

    @Override
    public String getContent(ContentMode mode) {
        return getContent(mode, null);
    }

    /**
     * When an error message is set, plain modes return the raw message and the other named modes
     * render the escaped message inside the warning fragment; the published and workflow-section
     * flags are not applied in that case.
     */
    @Override
    public String getContent(ContentMode mode, @Nullable ContentTransformationHandler handler) throws ContentTransformationException {
        AbstractPage abstractPage = getAbstractPage();
        if (StringUtils.isNotBlank(exportErrorMessage)) {
            boolean plainText = false;
            String result = null;
            switch (mode) {
                // FULL_PLAIN and EXCERPT_PLAIN only set plainText and then fall through into the
                // rendering cases; a mode not named in this switch leaves result null.
                case FULL_PLAIN:
                case EXCERPT_PLAIN:
                    plainText = true;
                case FULL_NO_LAYOUT_PROCESSING:
                case FULL:
                case EXCERPT:
                    String fragment = String.format(ERROR_MESSAGE, StringEscapeUtils.escapeHtml4(exportErrorMessage));
                    result = plainText ? exportErrorMessage : contentTransformer.transformFragment(fragment, abstractPage, repository, handler, Collections.emptyMap());
            }
            return result;
        } else {
            // The two flags reach the transformer under its parameter keys; Map.of rejects null
            // values, but autoboxing the boolean fields never produces null.
            return contentTransformer.transform(abstractPage, mode, handler, repository,
                    Map.of(ComalaWorkflowsContentTransformer.TRANSFORM_TO_PUBLISHED_PARAM, transformToPublished,
                            ComalaWorkflowsContentTransformer.SHOW_WORKFLOW_PAGE_SECTIONS_PARAM, showWorkflowPageSections));
        }

    }

    @Override
    public Instant getCreationDate() {
        return getAbstractPage().getCreationDate().toInstant();
    }

    @Override
    public Instant getLastModificationDate() {
        return getAbstractPage().getLastModificationDate().toInstant();
    }

    /**
     * A page without a creator gives null instead of failing, and getLastModifier handles a
     * missing modifier the same way.
     */
    @Override
    public String getCreator() {
        ConfluenceUser creator = getAbstractPage().getCreator();
        return creator != null ? creator.getName() : null;
    }

    @Override
    public String getLastModifier() {
        ConfluenceUser lastModifier = getAbstractPage().getLastModifier();
        return lastModifier != null ? lastModifier.getName() : null;
    }

    @Override
    public String getRevision() {
        return Integer.toString(getAbstractPage().getVersion());
    }

    @Override
    public String getRevisionComment() {
        return getAbstractPage().getVersionComment();
    }

    /**
     * Builds the link from the canonical base URL plus the page's own path, so it does not depend
     * on the host of the current request.
     */
    @Override
    public String getUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        String urlPath = getAbstractPage().getUrlPath();
        return baseUrl + urlPath;
    }

    /**
     * Builds the short-link form: the canonical base URL, then /x/, then the page's TinyUrl
     * identifier.
     */
    @Override
    public String getShortUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        String urlPath = "/x/" + new TinyUrl(getAbstractPage()).getIdentifier();
        return baseUrl + urlPath;
    }

    /**
     * Attachments are listed from the latest version; the helper picks which attachment versions
     * apply, and uses attachmentVersions only in published mode.
     */
    @Override
    public List<Attachment> getAttachments() {
        return workflowsHelper.getCorrectVersionsOfAttachments(getLatestVersionOfAbstractPage(), transformToPublished ? attachmentVersions : null)
                .stream()
                .map(attachment -> new ConfluenceAttachment(attachment, this, attachmentManager))
                .collect(Collectors.toList());
    }

    /**
     * Returns null for an attachment whose container is missing or is not the latest version of
     * this page, so attachments of other content are never wrapped. Otherwise it returns the
     * version the helper picks, or null if the helper finds none.
     */
    @Nullable
    Attachment getAttachment(com.atlassian.confluence.pages.Attachment confluenceAttachment) {
        ContentEntityObject container = confluenceAttachment.getContainer();
        if (container == null || container.getId() != getLatestVersionOfAbstractPage().getId()) {
            return null;
        }
        return workflowsHelper.getCorrectVersionOfAttachment(confluenceAttachment, transformToPublished ? attachmentVersions : null)
                .map(attachment -> new ConfluenceAttachment(attachment, this, attachmentManager))
                .orElse(null);
    }

    /**
     * Labels always come from the latest version, whichever version is being exported.
     */
    @Override
    public List<String> getLabels() {
        return getLatestVersionOfAbstractPage().getLabels().stream()
                .map(Label::getName)
                .collect(Collectors.toList());
    }

    @Override
    public boolean hasPermission(Principal user, ContentPermission contentPermission) {
        return permissionHelper.hasPermission(this, user, contentPermission);
    }

    @Override
    public AbstractPage getConfluenceContent() {
        return getAbstractPage();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("repository", repository)
                .append("id", getId())
                .append("type", getType())
                .append("title", getTitle())
                .append("creationDate", getCreationDate())
                .append("revision", getRevision())
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the exact class, the error message and the latest version's id, so two
        // wrappers around different versions of one page are equal unless their error messages
        // differ.
        return this == o || o != null && getClass() == o.getClass() && isEqual((AbstractComalaWorkflowsRepositoryAbstractPage)o);
    }

    private boolean isEqual(AbstractComalaWorkflowsRepositoryAbstractPage other) {
        return Objects.equals(exportErrorMessage, other.exportErrorMessage) &&
                Objects.equals(getLatestVersionOfAbstractPage().getIdAsString(), other.getLatestVersionOfAbstractPage().getIdAsString());
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal objects get equal hash codes.
        return Objects.hash(getLatestVersionOfAbstractPage().getIdAsString(), exportErrorMessage);
    }

}
