/*
 * Table-driven checks of the link parser against a base URL with the context path /wiki. Each
 * parsed link is flattened to a pipe-separated string of type, space key, title, content id, file
 * name, date and anchor, or null when nothing matches.
 */
package com.k15t.scroll.runtime.api.content.util;

import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser.ConfluenceLink;
import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser.ConfluenceLink.Type;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ConfluenceLinkParserTest {

    private final ConfluenceLinkParser parser = new ConfluenceLinkParser("http://host:8090/wiki/");

    private static String describe(ConfluenceLink link) {
        return link == null ? null : link.getType() + "|" + link.getSpaceKey() + "|" + link.getTitle() + "|" + link.getContentId()
                + "|" + link.getFilename() + "|" + link.getDate() + "|" + link.getAnchor();
    }

    private void check(String expected, String link) {
        assertEquals(expected, describe(parser.parse(link)), link);
    }

    @Test
    void recognisesEachLinkKind() {
        // Both the /display and the /spaces URL forms are covered, with and without the /wiki
        // prefix, and titles are decoded from + and from %20.
        check("PAGE|DOC|My Page|null|null|null|null", "/wiki/display/DOC/My+Page");
        check("BLOG_POST|DOC|News|null|null|2024-02-29|null", "/display/DOC/2024/02/29/News");
        check("SPACE_HOME|DOC|null|null|null|null|null", "/display/DOC/");
        check("CONTENT_BY_ID|null|null|123|null|null|null", "/pages/viewpage.action?foo=1&pageId=123&x=2");
        check("PAGE|DOC|A B|null|null|null|null", "/pages/viewpage.action?title=A+B&spaceKey=DOC");
        check("PAGE|DOC|A B|null|null|null|null", "/pages/viewpage.action?spaceKey=DOC&title=A%20B");
        check("CONTENT_BY_ID|DOC|Title|42|null|null|null", "/spaces/DOC/pages/42/Title");
        check("CONTENT_BY_ID|DOC|null|42|null|null|null", "/spaces/DOC/pages/42");
        check("BLOG_POST|DOC|Post|7|null|2023-05-01|null", "/spaces/DOC/blog/2023/05/01/7/Post");
        check("SPACE_HOME|DOC|null|null|null|null|null", "/spaces/DOC/overview");
        check("SPACE_HOME|~jane|null|null|null|null|null", "/spaces/~jane");
        check("SPACE_HOME|~jane|null|null|null|null|null", "/spaces/viewspace.action?key=~jane");
        // File names in attachment links are percent-decoded, and the version query is dropped.
        check("ATTACHMENT_OF_CONTENT|null|null|99|my file.png|null|null", "/download/attachments/99/my%20file.png?version=2");
        // In the embedded-page form, the plus in the title stays literal while %20 in the file
        // name becomes a space.
        check("ATTACHMENT_OF_PAGE|DOC|A+B|null|a b.png|null|null", "/download/attachments/embedded-page/DOC/A+B/a%20b.png");
        // Non-ASCII characters pass through unchanged.
        check("ATTACHMENT_OF_PAGE|DOC|Über uns|null|ä b.png|null|null", "/download/attachments/embedded-page/DOC/Über%20uns/ä%20b.png");
        check(null, "/unknown/path");
        check(null, null);
    }

    @Test
    void stripsBaseUrlAndContextPathOnlyAtPathBoundary() {
        check("PAGE|DOC|Home|null|null|null|null", "http://host:8090/wiki/display/DOC/Home");
        check("PAGE|DOC|Home|null|null|null|null", "/wiki/display/DOC/Home");
        // /wikipedia and /wikix share the prefix but not the path boundary, so nothing is stripped
        // and no kind of link matches.
        check(null, "/wikipedia/display/DOC/Home");
        check(null, "http://host:8090/wikix/display/DOC/Home");
    }

    @Test
    void keepsAnchorsAndRejectsImpossibleBlogDates() {
        check("ANCHOR_LINK|null|null|null|null|null|x", "#x");
        // Only the first # separates the anchor, and any later ones stay part of it.
        check("PAGE|DOC|Home|null|null|null|sec#2", "/display/DOC/Home#sec#2");
        // February 30 and month 13 do not exist, so the link is refused instead of rolling over to
        // a later date.
        check(null, "/display/DOC/2023/02/30/News");
        check(null, "/spaces/DOC/blog/2023/13/01/7/Post");
        // Single-digit months without a leading zero are accepted.
        assertEquals(LocalDate.of(2024, 2, 29), parser.parse("/display/DOC/2024/2/29/News").getDate());
    }

}
