/*
 * Wraps a SimpleConfluenceRepository so that the pages and blog posts it returns come back as
 * ComalaWorkflowsRepositoryPage objects. Keys, names, labels and search results pass straight
 * through. toComalaContent is the single conversion point: every content-returning method, and the
 * pages' own navigation, routes results through it. With publishedOnly set, it asks Comala for the
 * published state of the latest version and swaps in that page version and the matching attachment
 * versions. The factory autowires each instance and then calls initializeBean on it, and
 * initialize must run before getAttachmentForLink because the link resolver is null until then.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.sal.api.message.I18nResolver;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;
import com.k15t.scroll.repository.confluence.SimpleConfluenceRepository;
import com.k15t.scroll.repository.confluence.transform.ConfluenceLinkResolver;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * The repository of a space seen through Comala Workflows: the simple repository's pages and blog posts, with
 * published-only showing each at its published version.
 */
class ComalaWorkflowsRepository implements Repository, ReferenceResolver {

    /**
     * Message key for the error text given to a page that has no published state while
     * publishedOnly is on.
     */
    static final String NOT_PUBLISHED_I18N_KEY = "com.k15t.scroll.integration.comalaworkflows.repository.notPublished";

    /**
     * These fields are filled by autowireBean after construction, not by the constructor, so they
     * stay null on an instance that is created with new and never autowired.
     */
    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;
    @Autowired
    private ComalaWorkflowsHelper workflowsHelper;
    @Autowired
    private ComalaWorkflowsRepositoryPermissionHelper permissionHelper;
    @Autowired
    private PageManager pageManager;
    @Autowired
    private StateService stateService;
    @Autowired
    private I18nResolver i18nResolver;

    private final SimpleConfluenceRepository simpleRepository;
    /**
     * Both flags are handed to every page this repository creates and are reported back by
     * getProperties.
     */
    private final boolean publishedOnly;
    private final boolean showWorkflowPageSections;
    private ConfluenceLinkResolver confluenceLinkResolver;

    ComalaWorkflowsRepository(SimpleConfluenceRepository simpleRepository, boolean publishedOnly, boolean showWorkflowPageSections) {
        this.simpleRepository = simpleRepository;
        this.publishedOnly = publishedOnly;
        this.showWorkflowPageSections = showWorkflowPageSections;
    }

    @PostConstruct
    public void initialize() {
        // Set here rather than in the constructor because autowireCapableBeanFactory is only
        // injected after construction; createBean returns a resolver with its own dependencies
        // wired.
        this.confluenceLinkResolver = autowireCapableBeanFactory.createBean(ConfluenceLinkResolver.class);
    }

    /**
     * Hands pages and blog posts of the simple repository back as Comala content; anything else (null, the space
     * description) as it is.
     */
    Content toComalaContent(Content content) {
        // instanceof is false for null, so null passes through; the space description also passes,
        // because its wrapped object is a SpaceDescription, not an AbstractPage.
        if (!(content instanceof ConfluenceContent) || !(((ConfluenceContent) content).getConfluenceContent() instanceof AbstractPage)) {
            return content;
        }
        AbstractPage abstractPage = (AbstractPage) ((ConfluenceContent) content).getConfluenceContent();
        // Stays null unless publishedOnly is set. In ComalaWorkflowsHelper terms, a null map keeps
        // the latest version of every attachment, while an empty map keeps none.
        Map<String, Integer> attachmentVersions = null;
        String exportErrorMessage = null;
        if (publishedOnly) {
            // The state is always looked up on the latest version, whichever version the simple
            // content wrapped.
            State publishedState = stateService.getPublishedState(abstractPage.getLatestVersion());
            if (publishedState == null) {
                exportErrorMessage = i18nResolver.getText(NOT_PUBLISHED_I18N_KEY);
                // An empty map rather than null: the helper drops every attachment whose file name
                // the map lacks, so an unpublished page shows no attachments.
                attachmentVersions = Collections.emptyMap();
            } else {
                // For example, if the page is at version 5 and the published state records content
                // version 2, the page shown becomes version 2.
                abstractPage = pageManager.getPageByVersion(abstractPage.getLatestVersion(), publishedState.getContentVersion());
                // For each file name, this picks the newest attachment version last modified no
                // later than that version's modification date.
                attachmentVersions = workflowsHelper.getAttachmentVersions(abstractPage);
            }
        }
        // The page keeps the simple content for its tree position and type, but shows
        // abstractPage, which may be an older version.
        ComalaWorkflowsRepositoryPage page = new ComalaWorkflowsRepositoryPage(this, content, abstractPage, publishedOnly,
                showWorkflowPageSections, attachmentVersions, exportErrorMessage);
        // The page is created with new, so its @Autowired fields are only set by this call.
        autowireCapableBeanFactory.autowireBean(page);
        return page;
    }

    /**
     * Order and size are kept, and null elements pass through unchanged.
     */
    List<Content> toComalaContent(List<? extends Content> contents) {
        return contents.stream().map(this::toComalaContent).collect(Collectors.toList());
    }

    @Override
    public Content getHomePage() {
        return toComalaContent(simpleRepository.getHomePage());
    }

    @Override
    public Content getContent(String id) {
        return toComalaContent(simpleRepository.getContent(id));
    }

    @Override
    public Content getPage(String title) {
        return toComalaContent(simpleRepository.getPage(title));
    }

    @Override
    public Content getBlogPost(String title, LocalDate date) {
        return toComalaContent(simpleRepository.getBlogPost(title, date));
    }

    @Override
    public String getKey() {
        return simpleRepository.getKey();
    }

    @Override
    public String getName() {
        return simpleRepository.getName();
    }

    @Override
    public Map<String, Object> getProperties() {
        // The keys are the ones createRepository reads. Feeding these properties back to the
        // factory gives the same two flags, because String.valueOf(Boolean.TRUE) is "true".
        return Map.of(ComalaWorkflowsRepositoryFactory.PUBLISHED_ONLY_PROP_KEY, publishedOnly,
                ComalaWorkflowsRepositoryFactory.SHOW_WORKFLOW_PAGE_SECTIONS_PROP_KEY, showWorkflowPageSections);
    }

    @Override
    public SearchResults search(SearchRequest searchRequest) throws SearchException {
        // Search is not wrapped, so hits come from the simple repository as they are, not at their
        // published versions.
        return simpleRepository.search(searchRequest);
    }

    @Override
    public boolean hasPermission(Principal user, ContentPermission permission) {
        // Checked against the space named by getKey, through the same helper the simple
        // repository's permission model uses.
        return permissionHelper.hasPermission(this, user, permission);
    }

    @Override
    public List<String> getAllContentLabels() {
        return simpleRepository.getAllContentLabels();
    }

    @Override
    public List<String> getLabels() {
        return simpleRepository.getLabels();
    }

    @Override
    public List<Content> getContentByLabel(String label) {
        return toComalaContent(simpleRepository.getContentByLabel(label));
    }

    @Override
    public Content getContentForLink(String link) {
        return toComalaContent(simpleRepository.getContentForLink(link));
    }

    /**
     * The attachment as its owning page in this repository shows it, null where that page has none.
     */
    @Override
    public Attachment getAttachmentForLink(String link) {
        com.atlassian.confluence.pages.Attachment attachment = confluenceLinkResolver.getAttachmentForLink(link);
        // An unresolvable link, or an attachment without a container, gives null.
        if (attachment == null || attachment.getContainer() == null) {
            return null;
        }
        // The owner is fetched through getContent, so it passes through toComalaContent and the
        // publishedOnly handling. Any owner that is not a Comala page, null included, gives null.
        Content owner = getContent(attachment.getContainer().getIdAsString());
        return owner instanceof AbstractComalaWorkflowsRepositoryAbstractPage
                ? ((AbstractComalaWorkflowsRepositoryAbstractPage) owner).getAttachment(attachment) : null;
    }

    @Override
    public String toString() {
        return "ComalaWorkflowsRepository{" + "key=" + getKey() + ", publishedOnly=" + publishedOnly
                + ", showWorkflowPageSections=" + showWorkflowPageSections + '}';
    }

}
