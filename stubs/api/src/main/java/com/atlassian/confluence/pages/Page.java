// Stand-in for the host's page: a place in the page tree (parent, position among siblings).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class Page extends AbstractPage {

    private final Page parent;
    private final int position;
    private final List<Page> children = new ArrayList<>();

    public Page(long id, String title, Space space, Page parent, int position, boolean draft, boolean deleted) {
        super(id, title, space, draft, deleted);
        this.parent = parent;
        this.position = position;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Override
    public String getType() {
        return "page";
    }

    public Page getParent() {
        return parent;
    }

    /** The children that are neither drafts nor deleted, by position, then title. */
    public List<Page> getSortedChildren() {
        return children.stream().filter(p -> !p.isDraft() && !p.isDeleted())
                .sorted(Comparator.<Page>comparingInt(p -> p.position).thenComparing(Page::getTitle))
                .collect(Collectors.toList());
    }

    public boolean hasChildren() {
        return !getSortedChildren().isEmpty();
    }

    public boolean isHomePage() {
        return getSpace().getHomePage() == getLatestVersion();
    }

}
