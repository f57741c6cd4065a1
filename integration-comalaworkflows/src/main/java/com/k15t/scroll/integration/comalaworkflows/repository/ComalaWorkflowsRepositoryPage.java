/*
 * The page holds two objects: abstractPage, the Confluence version it shows, and simpleContent,
 * the simple repository's content that fixes its type and place in the tree. Each navigation call
 * converts the simple repository's neighbours afresh through toComalaContent. Every call therefore
 * creates new page objects and repeats the published-state lookup for each neighbour.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.atlassian.confluence.pages.AbstractPage;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.List;
import java.util.Map;

/**
 * A page or blog post of the Comala repository: shows the given version, navigates through the simple repository's
 * content and hands its neighbours back as Comala content.
 */
class ComalaWorkflowsRepositoryPage extends AbstractComalaWorkflowsRepositoryAbstractPage {

    private final Content simpleContent;
    /**
     * May be an older version than simpleContent's page when publishedOnly picked the published
     * version.
     */
    private final AbstractPage abstractPage;

    ComalaWorkflowsRepositoryPage(ComalaWorkflowsRepository repository, Content simpleContent, AbstractPage abstractPage,
            boolean transformToPublished, boolean showWorkflowPageSections, Map<String, Integer> attachmentVersions,
            String exportErrorMessage) {
        super(repository, transformToPublished, showWorkflowPageSections, attachmentVersions, exportErrorMessage);
        this.simpleContent = simpleContent;
        this.abstractPage = abstractPage;
    }

    @Override
    AbstractPage getAbstractPage() {
        return abstractPage;
    }

    @Override
    AbstractPage getLatestVersionOfAbstractPage() {
        // Always the current page, even when abstractPage is an older published version.
        return abstractPage.getLatestVersion();
    }

    @Override
    public Type getType() {
        return simpleContent.getType();
    }

    @Override
    public boolean isHomePage() {
        return simpleContent.isHomePage();
    }

    @Override
    public Content getPrevious() {
        return repository.toComalaContent(simpleContent.getPrevious());
    }

    @Override
    public Content getNext() {
        return repository.toComalaContent(simpleContent.getNext());
    }

    @Override
    public List<Content> getChildren() {
        return repository.toComalaContent(simpleContent.getChildren());
    }

    @Override
    public boolean hasChildren() {
        // Answered by the simple content directly, without converting any children.
        return simpleContent.hasChildren();
    }

    @Override
    public Content getParent() {
        return repository.toComalaContent(simpleContent.getParent());
    }

    @Override
    public List<Content> getAncestors() {
        return repository.toComalaContent(simpleContent.getAncestors());
    }

}
