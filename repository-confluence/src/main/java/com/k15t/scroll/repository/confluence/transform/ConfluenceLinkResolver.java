/*
 * Resolves links recognised by the link parser against Confluence's page, space and attachment
 * managers, without limiting the search to one space. Each method parses the link again with the
 * current canonical base URL and then branches on the kind of link.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser;
import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser.ConfluenceLink;

import java.time.ZoneOffset;
import java.util.GregorianCalendar;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Finds the Confluence page, blog post or attachment that a link points to, in any space. Links of
 * another kind, or to nothing, give null.
 */
public class ConfluenceLinkResolver {

    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private AttachmentManager attachmentManager;
    @Autowired
    private PageManager pageManager;
    @Autowired
    private SpaceManager spaceManager;


    /**
     * A page is found by space key and title, a blog post by space key, title and posting day, a
     * content id directly, and a space key through the space's home page. Anchor links, attachment
     * links and unrecognised links give null.
     */
    public AbstractPage getAbstractPageForLink(String link) {
        ConfluenceLink confluenceLink = parse(link);
        if (confluenceLink == null) {
            return null;
        }
        switch (confluenceLink.getType()) {
            case PAGE:
                return pageManager.getPage(confluenceLink.getSpaceKey(), confluenceLink.getTitle());
            case BLOG_POST:
                // Noon UTC keeps the posting day, as in SimpleConfluenceRepository.getBlogPost.
                return pageManager.getBlogPost(confluenceLink.getSpaceKey(), confluenceLink.getTitle(),
                        GregorianCalendar.from(confluenceLink.getDate().atStartOfDay(ZoneOffset.UTC).plusHours(12)));
            case CONTENT_BY_ID:
                // The id can name a page or a blog post, because both are abstract pages.
                return pageManager.getAbstractPage(confluenceLink.getContentId());
            case SPACE_HOME:
                Space space = spaceManager.getSpace(confluenceLink.getSpaceKey());
                // An unknown space key gives null instead of failing.
                return space != null ? space.getHomePage() : null;
            default:
                return null;
        }
    }


    /**
     * The file is looked up only on a container found by content id, or by space key and title.
     * Any other kind of link, or a container that is not found, gives null.
     */
    public Attachment getAttachmentForLink(String link) {
        ConfluenceLink confluenceLink = parse(link);
        if (confluenceLink == null) {
            return null;
        }
        AbstractPage container = null;
        if (confluenceLink.getType() == ConfluenceLink.Type.ATTACHMENT_OF_CONTENT) {
            container = pageManager.getAbstractPage(confluenceLink.getContentId());
        } else if (confluenceLink.getType() == ConfluenceLink.Type.ATTACHMENT_OF_PAGE) {
            container = pageManager.getPage(confluenceLink.getSpaceKey(), confluenceLink.getTitle());
        }
        return container != null ? attachmentManager.getAttachment(container, confluenceLink.getFilename()) : null;
    }


    private ConfluenceLink parse(String link) {
        // A new parser is built on each call, so it always uses the canonical base URL current at
        // that moment.
        return new ConfluenceLinkParser(applicationProperties.getBaseUrl(UrlMode.CANONICAL)).parse(link);
    }

}
