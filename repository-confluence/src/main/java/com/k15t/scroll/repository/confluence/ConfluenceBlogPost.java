/*
 * Wraps a Confluence blog post as a repository content item, answering each Content query by
 * reading the wrapped post or by returning fixed values. The post, repository, reference resolver,
 * permission helper and content transformer come in through the constructor. The attachment
 * manager, bean factory, page manager and application properties are injected by field, and
 * navigation uses the page manager to find neighbouring posts. Blog posts sit outside any
 * hierarchy: they report no parent, children or ancestors, and are never a home page.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.TinyUrl;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.repository.confluence.permission.PermissionHelper;
import com.k15t.scroll.repository.confluence.transform.ConfluenceContentTransformer;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class ConfluenceBlogPost implements Content, ConfluenceContent {

    /**
     * The constructor does not set these injected fields, so an instance made with new has none of
     * them until autowireBean runs on it. getPrevious, getNext, getUrl, getShortUrl and
     * getAttachments all depend on that step.
     */
    @Autowired
    private AttachmentManager attachmentManager;

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    @Autowired
    private PageManager pageManager;

    @Autowired
    private ApplicationProperties applicationProperties;

    /**
     * Wrapped post; equals and hashCode depend only on this field.
     */
    private final BlogPost confluenceBlogPost;
    private final Repository repository;
    private final ReferenceResolver referenceResolver;
    private final PermissionHelper permissionHelper;
    private final ConfluenceContentTransformer contentTransformer;


    public ConfluenceBlogPost(BlogPost confluenceBlogPost, Repository repository, ReferenceResolver referenceResolver,
            PermissionHelper permissionHelper, ConfluenceContentTransformer contentTransformer) {
        this.confluenceBlogPost = confluenceBlogPost;
        this.repository = repository;
        this.referenceResolver = referenceResolver;
        this.permissionHelper = permissionHelper;
        this.contentTransformer = contentTransformer;
    }


    @Override
    public Content getPrevious() {
        // Which post counts as previous is decided entirely by the page manager.
        BlogPost previousConfluenceBlogPost = pageManager.findPreviousBlogPost(this.confluenceBlogPost);
        if (previousConfluenceBlogPost != null) {
            ConfluenceBlogPost blogPost = new ConfluenceBlogPost(previousConfluenceBlogPost, repository, referenceResolver, permissionHelper, contentTransformer);
            // The neighbour reuses this instance's repository, resolver, helper and transformer.
            // Autowiring then fills its injected fields; without it, a second navigation step from
            // the neighbour would hit a null page manager.
            autowireCapableBeanFactory.autowireBean(blogPost);
            return blogPost;
        } else {
            // null means the page manager found no earlier post.
            return null;
        }
    }


    @Override
    public Content getNext() {
        BlogPost nextConfluenceBlogPost = pageManager.findNextBlogPost(this.confluenceBlogPost);
        if (nextConfluenceBlogPost != null) {
            ConfluenceBlogPost blogPost = new ConfluenceBlogPost(nextConfluenceBlogPost, repository, referenceResolver, permissionHelper, contentTransformer);
            autowireCapableBeanFactory.autowireBean(blogPost);
            return blogPost;
        } else {
            return null;
        }
    }


    @Override
    public String getId() {
        return confluenceBlogPost.getIdAsString();
    }


    @Override
    public String getTitle() {
        return confluenceBlogPost.getTitle();
    }


    @Override
    public String getMetadata(String key) {
        // Blog posts carry no metadata here, so every key, including null, yields null.
        return null;
    }


    @Override
    public Type getType() {
        return Type.BLOG_POST;
    }


    @Override
    public String getContent() {
        // Each shorter overload delegates to getContent(mode, handler), using FULL when no mode is
        // given and null when no handler is given.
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


    @Override
    public String getContent(ContentMode mode, ContentTransformationHandler handler) {
        // The shared transformer renders the post with this instance's resolver and an empty map
        // as its last argument.
        return contentTransformer.transform(confluenceBlogPost, mode, handler, referenceResolver,
                Collections.emptyMap());
    }


    @Override
    public boolean isHomePage() {
        return false;
    }


    @Override
    public Instant getCreationDate() {
        return confluenceBlogPost.getCreationDate().toInstant();
    }


    @Override
    public Instant getLastModificationDate() {
        return confluenceBlogPost.getLastModificationDate().toInstant();
    }


    @Override
    public String getCreator() {
        // A post without a creator yields null rather than throwing, because the name is only read
        // when a creator is present.
        return Optional.ofNullable(confluenceBlogPost.getCreator()).map(Principal::getName).orElse(null);
    }


    @Override
    public String getLastModifier() {
        return Optional.ofNullable(confluenceBlogPost.getLastModifier()).map(Principal::getName).orElse(null);
    }


    @Override
    public String getRevision() {
        // The numeric version becomes text, for example version 4 becomes "4".
        return Integer.toString(confluenceBlogPost.getVersion());
    }


    @Override
    public String getRevisionComment() {
        return confluenceBlogPost.getVersionComment();
    }


    @Override
    public String getUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        String urlPath = confluenceBlogPost.getUrlPath();
        // Plain concatenation with no separator added, so the path from the post must supply its
        // own leading slash.
        return baseUrl + urlPath;
    }


    @Override
    public String getShortUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        // The short link is the canonical base, then "/x/", then the TinyUrl identifier computed
        // from the post.
        String urlPath = "/x/" + new TinyUrl(confluenceBlogPost).getIdentifier();
        return baseUrl + urlPath;
    }


    @Override
    public List<? extends Content> getChildren() {
        // Blog posts have no hierarchy, so this and the next three methods return empty or null
        // answers.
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
        // Attachments are read from the latest version of the post, even when the wrapped object
        // is an older version. Each one is wrapped with this instance as its owner.
        AbstractPage latestVersionOfPost = confluenceBlogPost.getLatestVersion();
        List<com.atlassian.confluence.pages.Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(latestVersionOfPost);
        List<Attachment> result = new ArrayList<>();
        for (com.atlassian.confluence.pages.Attachment attachment : attachments) {
            result.add(new ConfluenceAttachment(attachment, this, attachmentManager));
        }
        return result;
    }


    @Override
    public Repository getRepository() {
        return this.repository;
    }


    public BlogPost getConfluenceBlogPost() {
        return confluenceBlogPost;
    }


    @Override
    public List<String> getLabels() {
        List<Label> labels = confluenceBlogPost.getLabels();
        // The list is presized to the label count and keeps the order in which the post returns
        // its labels.
        List<String> labelNames = new ArrayList<>(labels.size());
        for (Label label : labels) {
            labelNames.add(label.getName());
        }
        return labelNames;
    }


    @Override
    public boolean hasPermission(Principal user, ContentPermission contentPermission) {
        // The permission decision is left to the helper, which receives this wrapper rather than
        // the raw post.
        return permissionHelper.hasPermission(this, user, contentPermission);
    }


    @Override
    public AbstractPage getConfluenceContent() {
        // Returns the same object as getConfluenceBlogPost, typed as AbstractPage for the
        // ConfluenceContent interface.
        return confluenceBlogPost;
    }


    @Override
    public boolean equals(Object o) {
        // Equality requires the exact same class and an equal wrapped post. The repository and
        // other collaborators are ignored, so two wrappers of one post from different repositories
        // are equal.
        return this == o || o != null && getClass() == o.getClass() && confluenceBlogPost.equals(((ConfluenceBlogPost) o).confluenceBlogPost);
    }


    @Override
    public int hashCode() {
        return confluenceBlogPost.hashCode();
    }


    @Override
    public String toString() {
        // Calling getId and getTitle here reads the wrapped post on every toString call.
        return "ConfluenceBlogPost{" +
                "id='" + getId() + '\'' +
                ", title='" + getTitle() + '\'' +
                ", repository=" + repository +
                '}';
    }
}
