// Stand-in for the host's page manager.
package com.atlassian.confluence.pages;

import java.util.Calendar;

public interface PageManager {

    /** The page or blog post version of that id, or null. */
    AbstractPage getAbstractPage(long id);

    /** The page of that title in the space (neither draft nor deleted), or null. */
    Page getPage(String spaceKey, String title);

    /** The blog post of that title posted on that day (UTC) in the space, or null. */
    BlogPost getBlogPost(String spaceKey, String title, Calendar day);

    /** The blog post of the same space posted just before, or null. */
    BlogPost findPreviousBlogPost(BlogPost blogPost);

    /** The blog post of the same space posted just after, or null. */
    BlogPost findNextBlogPost(BlogPost blogPost);

    /** That version of the page or blog post, or null. */
    AbstractPage getPageByVersion(AbstractPage page, int version);

}
