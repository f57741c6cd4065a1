/*
 * Wraps a Confluence page as a repository content item and adds tree navigation over the page
 * hierarchy. Neighbour and parent pages are built by createScrollPage, which copies this
 * instance's collaborators and autowires the new wrapper. getPrevious and getNext walk the tree in
 * depth-first pre-order, using the sorted child lists at each level. Children are fetched through
 * the repository by id instead, and ancestors are built once and then kept in a field.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class ConfluencePage implements Content, ConfluenceContent {

    /**
     * Field injection is not done by the constructor. createScrollPage autowires the wrappers it
     * builds; other callers must do the same before getUrl, getShortUrl, getAttachments or any
     * navigation method.
     */
    @Autowired
    private ApplicationProperties applicationProperties;

    @Autowired
    private AttachmentManager attachmentManager;

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    private final Page confluencePage;
    private final Repository repository;
    private final ReferenceResolver referenceResolver;
    private final PermissionHelper permissionHelper;
    private final ConfluenceContentTransformer contentTransformer;
    /**
     * Lazily filled by getAncestors and reused afterwards; it stays null until the first call.
     */
    private List<Content> ancestors;


    public ConfluencePage(Page confluencePage, Repository repository, ReferenceResolver referenceResolver,
            PermissionHelper permissionHelper, ConfluenceContentTransformer contentTransformer) {
        this.confluencePage = confluencePage;
        this.repository = repository;
        this.referenceResolver = referenceResolver;
        this.permissionHelper = permissionHelper;
        this.contentTransformer = contentTransformer;
    }


    @Override
    public String getId() {
        return confluencePage.getIdAsString();
    }


    @Override
    public String getTitle() {
        return confluencePage.getTitle();
    }


    @Override
    public String getMetadata(String key) {
        // Pages carry no metadata here, so every key yields null.
        return null;
    }


    @Override
    public Type getType() {
        return Type.PAGE;
    }


    @Override
    public String getContent() {
        // Each shorter overload delegates to getContent(mode, handler), using FULL when no mode is
        // given and null when no handler is given.
        return getContent(ContentMode.FULL, null);
    }


    @Override
    public String getContent(@Nullable ContentTransformationHandler handler) throws ContentTransformationException {
        return getContent(ContentMode.FULL, handler);
    }


    @Override
    public String getContent(ContentMode mode) {
        return getContent(mode, null);
    }


    @Override
    public String getContent(ContentMode mode, ContentTransformationHandler handler) {
        // The shared transformer renders the page with this instance's resolver and an empty map
        // as its last argument.
        return contentTransformer.transform(confluencePage, mode, handler, referenceResolver, Collections.emptyMap());
    }


    @Override
    public boolean isHomePage() {
        return confluencePage.isHomePage();
    }


    @Override
    public Instant getCreationDate() {
        return confluencePage.getCreationDate().toInstant();
    }


    @Override
    public Instant getLastModificationDate() {
        return confluencePage.getLastModificationDate().toInstant();
    }


    @Override
    public String getCreator() {
        // A page without a creator yields null rather than throwing.
        return Optional.ofNullable(confluencePage.getCreator()).map(Principal::getName).orElse(null);
    }


    @Override
    public String getLastModifier() {
        return Optional.ofNullable(confluencePage.getLastModifier()).map(Principal::getName).orElse(null);
    }


    @Override
    public String getRevision() {
        // The numeric version becomes text, for example 7 becomes "7".
        return Integer.toString(confluencePage.getVersion());
    }


    @Override
    public String getRevisionComment() {
        return confluencePage.getVersionComment();
    }


    @Override
    public String getUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        String urlPath = confluencePage.getUrlPath();
        // Plain concatenation with no separator added; the page path must bring its own leading
        // slash.
        return baseUrl + urlPath;
    }


    @Override
    public String getShortUrl() {
        String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        // The short link is the canonical base, then "/x/", then the page's TinyUrl identifier.
        String urlPath = "/x/" + new TinyUrl(confluencePage).getIdentifier();
        return baseUrl + urlPath;
    }


    @Override
    public Content getPrevious() {
        // This is reverse pre-order. A page without a parent has no previous page, whatever other
        // pages exist at its level.
        Page parent = confluencePage.getParent();
        if (parent == null) {
            return null;
        }
        List<Page> siblings = parent.getSortedChildren();
        int position = siblings.indexOf(confluencePage);
        // For example, if parent P has children A and B, and A's last descendant is A2a, then the
        // previous page of B is A2a. The previous page of A is P itself.
        if (position > 0) {
            Page prevSibling = siblings.get(position - 1);
            if (prevSibling.hasChildren()) {
                // Get the last child.
                return createScrollPage(getLastChildRecursively(prevSibling));
            } else {
                return createScrollPage(prevSibling);
            }
        } else {
            // The first child steps back to its parent, which comes directly before it in
            // pre-order.
            return createScrollPage(parent);
        }
    }


    private Page getLastChildRecursively(Page parentPage) {
        // Keeps descending into the last sorted child until a leaf is reached, for example A, then
        // A2, then A2a.
        if (parentPage.hasChildren()) {
            List<Page> children = parentPage.getSortedChildren();
            return getLastChildRecursively(children.get(children.size() - 1));
        } else {
            return parentPage;
        }
    }


    private ConfluencePage createScrollPage(Page page) {
        // The new wrapper shares this instance's repository, resolver, permission helper and
        // transformer. Autowiring gives it the injected fields it needs for further navigation and
        // URLs.
        ConfluencePage result = new ConfluencePage(page, repository, referenceResolver, permissionHelper, contentTransformer);
        autowireCapableBeanFactory.autowireBean(result);
        return result;
    }


    @Override
    public Content getNext() {
        // This is pre-order: a page with children moves to its first sorted child.
        if (confluencePage.hasChildren()) {
            // Get the first child.
            return createScrollPage(confluencePage.getSortedChildren().get(0));
        }

        // Otherwise get the next sibling or the next sibling of a parent.
        Page nextSibling = getNextSibling(confluencePage);
        // The walk climbs one level at a time and checks each ancestor's next sibling. For
        // example, if P has children A and B, and A has the single child A1, then the next page of
        // A1 is B. getNextSibling(null) ends the loop at the root, and a null result means this is
        // the last page in the tree.
        Page oneUp = confluencePage;
        while (nextSibling == null && oneUp != null) {
            oneUp = oneUp.getParent();
            nextSibling = getNextSibling(oneUp);
        }
        return nextSibling != null ? createScrollPage(nextSibling) : null;
    }


    /**
     * Return the next sibling after the given sibling.
     * <p>
     * Returns <code>null</code> if there is no next sibling.
     */
    private Page getNextSibling(Page previousSibling) {
        // Pages without a parent have no siblings here, so this null is what stops the climb in
        // getNext.
        if (previousSibling == null || previousSibling.getParent() == null) {
            return null;
        }
        List<Page> siblings = previousSibling.getParent().getSortedChildren();
        int position = siblings.indexOf(previousSibling);
        // The size check covers the last position. With three siblings and the page at index 2, 3
        // > 3 is false, so there is no next sibling.
        if (siblings.size() > position + 1) {
            return siblings.get(position + 1);
        } else {
            return null;
        }
    }


    @Override
    public List<Content> getChildren() {
        List<Content> children = new ArrayList<>();
        for (Page childPage : confluencePage.getSortedChildren()) {
            // Children are resolved through the repository by id, so the repository decides what
            // each child object is. These children are not wrapped by createScrollPage.
            children.add(repository.getContent(childPage.getIdAsString()));
        }
        return children;
    }


    @Override
    public boolean hasChildren() {
        return confluencePage.hasChildren();
    }


    @Override
    public Content getParent() {
        Page parentPage = confluencePage.getParent();
        return parentPage != null ? createScrollPage(parentPage) : null;
    }


    @Override
    public List<Content> getAncestors() {
        // Computed on first call only; later changes to the page tree are not reflected in the
        // cached list.
        if (this.ancestors == null) {
            LinkedList<Content> newAncestors = new LinkedList<>();
            Page ancestor = this.confluencePage;
            // noinspection AssignmentUsedAsCondition
            while ((ancestor = ancestor.getParent()) != null) {
                // Inserting at the front gives root-first order. For C under B under A, the loop
                // adds B, then puts A before it, giving [A, B].
                newAncestors.addFirst(createScrollPage(ancestor));
            }
            this.ancestors = newAncestors;
        }
        return this.ancestors;
    }


    @Override
    public List<Attachment> getAttachments() {
        // Attachments are read from the latest version of the page, even when the wrapped page is
        // an older version. Each one is wrapped with this instance as its owner.
        AbstractPage latestVersionOfPage = confluencePage.getLatestVersion();
        List<com.atlassian.confluence.pages.Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(latestVersionOfPage);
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


    public Page getConfluencePage() {
        return confluencePage;
    }


    @Override
    public List<String> getLabels() {
        List<Label> labels = confluencePage.getLabels();
        // The list is presized to the label count and keeps the order in which the page returns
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
        // the raw page.
        return permissionHelper.hasPermission(this, user, contentPermission);
    }


    @Override
    public AbstractPage getConfluenceContent() {
        // Returns the same object as getConfluencePage, typed as AbstractPage for the
        // ConfluenceContent interface.
        return confluencePage;
    }


    @Override
    public boolean equals(Object o) {
        // Equality requires the exact same class and an equal wrapped page; the repository and the
        // cached ancestors are ignored.
        return this == o || o != null && getClass() == o.getClass() && confluencePage.equals(((ConfluencePage) o).confluencePage);
    }


    @Override
    public int hashCode() {
        return confluencePage.hashCode();
    }


    @Override
    public String toString() {
        // Prints the raw page object rather than its id or title.
        return "ConfluenceRepositoryPage{" + "confluencePage=" + confluencePage + ", repository=" + repository + '}';
    }

}
