/*
 * Classifies a Confluence-style link into a ConfluenceLink holding its type and whichever space
 * key, title, content id, file name, blog date and anchor it names. The link may be absolute under
 * the configured base URL, relative to its context path, or a bare anchor. parse splits off the
 * fragment, strips the base URL or context path through removeContext, then tries the patterns in
 * a fixed order and returns the first full match. Link parts are decoded with urlDecode or
 * decodePercentEncoded. The instance holds only the two prefixes fixed at construction, so one
 * parser serves many links.
 */
package com.k15t.scroll.runtime.api.content.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class ConfluenceLinkParser {

    /**
     * Old-style space home. The key must be at least two characters and must not start with '~',
     * so personal space keys are not taken as a home here.
     */
    private static final Pattern DISPLAY_HOME_PATTERN = Pattern.compile("/display/([^~][^/]+)/?");

    private static final Pattern DISPLAY_PAGE_PATTERN = Pattern.compile("/display/([^/]+)/([^/]+)/?");

    /**
     * Groups 2 to 4 are year, month and day, the positions createLocalDate reads; group 5 is the
     * title.
     */
    private static final Pattern DISPLAY_BLOG_POST_PATTERN = Pattern.compile("/display/([^/]+)/(\\d+)/(\\d+)/(\\d+)/([^/]+)/?");

    /**
     * Group 1 is the pageId value; the greedy leading .* means that when pageId appears more than
     * once, the last occurrence wins.
     */
    private static final Pattern VIEW_PAGE_BY_ID_PATTERN = Pattern.compile("/pages/viewpage\\.action\\?.*pageId=(\\d+).*");

    /**
     * Accepts title and spaceKey in either order, and the lookbehinds require each name right
     * after '?' or '&'. Groups 1 and 2 hold title and key for title-first links; groups 3 and 4
     * hold key and title for key-first links. Values end at '&' or '#'.
     */
    private static final Pattern VIEW_PAGE_BY_SPACE_TITLE_PATTERN = Pattern.compile("/pages/viewpage\\.action\\?.*" +
                    "(?:" +
                    "(?<=[?&])title=([^&#]+).*(?<=[?&])spaceKey=([^&#]+)" +
                    "|" +
                    "(?<=[?&])spaceKey=([^&#]+).*(?<=[?&])title=([^&#]+)" +
                    ").*");

    /**
     * Numeric content id, then a file name that stops at '/' or '?', so a trailing query is
     * ignored.
     */
    private static final Pattern ATTACHMENT_OF_CONTENT_PATTERN = Pattern.compile("/download/attachments/(\\d+)/([^/?]+).*");

    /**
     * Space key, page title and file name under embedded-page; the content pattern above never
     * takes these because its id must be digits.
     */
    private static final Pattern ATTACHMENT_OF_PAGE_PATTERN = Pattern.compile("/download/attachments/embedded-page/([^/]+)/([^/]+)/([^/?]+).*");

    /**
     * New-style space home: a key of letters, digits or '~', optionally followed by a slash or
     * /overview.
     */
    private static final Pattern SPA_DISPLAY_HOME_PATTERN = Pattern.compile("/spaces/([A-Za-z0-9~]+)(?:/?|/overview/?)");

    /**
     * Numeric page id with an optional title segment.
     */
    private static final Pattern SPA_DISPLAY_PAGE_PATTERN = Pattern.compile("/spaces/([^/]+)/pages/(\\d+)(?:/([^/]+))?/?");

    /**
     * Shares year, month and day in groups 2 to 4 with the old blog pattern; group 5 is parsed as
     * the content id and group 6 is the title.
     */
    private static final Pattern SPA_DISPLAY_BLOG_POST_PATTERN = Pattern.compile("/spaces/([^/]+)/blog/(\\d+)/(\\d+)/(\\d+)/([^/]+)/([^/]+)/?");

    /**
     * Reached only for '~' keys holding characters outside the home pattern's set, such as '.',
     * since the home pattern is tried first.
     */
    private static final Pattern SPA_DISPLAY_PERSONAL_HOME_PATTERN = Pattern.compile("/spaces/([~][^/]+)/?");

    /**
     * The space key comes from the key parameter; it must start with '~' and runs to the first
     * whitespace.
     */
    private static final Pattern SPA_DISPLAY_PERSONAL_HOME_BY_KEY_PATTERN = Pattern.compile("/spaces/viewspace\\.action\\?key=([~]\\S+).*");

    /**
     * Base URL in ASCII form without trailing slashes, stripped from absolute links.
     */
    private final String baseUrl;

    /**
     * Raw path of the base URL without trailing slashes, possibly empty, stripped from
     * root-relative links.
     */
    private final String contextPath;

    /**
     * URI.create throws IllegalArgumentException for a malformed base URL. For a base URL with
     * path /wiki/, contextPath becomes /wiki. A path of / or no path gives an empty contextPath,
     * which leaves links unchanged in removeContext.
     */
    public ConfluenceLinkParser(String baseUrl) {
        URI uri = URI.create(baseUrl);
        this.baseUrl = removeTrailingSlashes(uri.toASCIIString());
        this.contextPath = removeTrailingSlashes(uri.getRawPath() != null ? uri.getRawPath() : "");
    }

    /**
     * Returns null for null input, for a link no pattern matches, and for a blog link with an
     * impossible date. Malformed percent escapes in decoded parts raise IllegalArgumentException.
     */
    @Nullable
    public ConfluenceLink parse(@Nullable String link) {
        if (link == null) {
            return null;
        }

        // Splits at the first '#' only, so the anchor keeps any later '#'. A trailing '#' yields
        // an empty anchor rather than null, because split with a positive limit keeps trailing
        // empty strings.
        String[] hrefParts = link.split("#", 2);
        link = removeContext(hrefParts[0]);
        String anchor = hrefParts.length == 2 ? hrefParts[1] : null;

        // A link that is only a fragment, or the base URL itself plus a fragment, becomes an
        // anchor link. An empty link with no '#' matches nothing below and returns null.
        if (link.isEmpty() && anchor != null) {
            return new ConfluenceLink(ConfluenceLink.Type.ANCHOR_LINK, null, null, null, null, null, anchor);
        }

        // Patterns are tried in this order and the first full match wins, so reordering changes
        // which type a link gets. For example, a viewpage link carrying both pageId and title
        // resolves by id, because the id pattern comes first.
        Matcher matcher = DISPLAY_HOME_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            return new ConfluenceLink(ConfluenceLink.Type.SPACE_HOME, spaceKey, null, null, null, null, anchor);
        }

        matcher = DISPLAY_PAGE_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            // Only the title is decoded, and URLDecoder turns My+Page into My Page; the space key
            // is kept as it appears.
            String title = urlDecode(matcher.group(2));
            return new ConfluenceLink(ConfluenceLink.Type.PAGE, spaceKey, title, null, null, null, anchor);
        }

        matcher = DISPLAY_BLOG_POST_PATTERN.matcher(link);
        if (matcher.matches()) {
            // An impossible date, such as month 13, ends parsing with null here instead of trying
            // the remaining patterns.
            LocalDate date = createLocalDate(matcher);
            if (date == null) {
                return null;
            }

            String spaceKey = matcher.group(1);
            String title = urlDecode(matcher.group(5));
            return new ConfluenceLink(ConfluenceLink.Type.BLOG_POST, spaceKey, title, null, null, date, anchor);
        }

        matcher = SPA_DISPLAY_BLOG_POST_PATTERN.matcher(link);
        if (matcher.matches()) {
            LocalDate date = createLocalDate(matcher);
            if (date == null) {
                return null;
            }

            String spaceKey = matcher.group(1);
            Long contentId = Long.parseLong(matcher.group(5));
            String title = urlDecode(matcher.group(6));
            return new ConfluenceLink(ConfluenceLink.Type.BLOG_POST, spaceKey, title, contentId, null, date, anchor);
        }

        matcher = VIEW_PAGE_BY_ID_PATTERN.matcher(link);
        if (matcher.matches()) {
            long contentId = Long.parseLong(matcher.group(1));
            return new ConfluenceLink(ConfluenceLink.Type.CONTENT_BY_ID, null, null, contentId, null, null, anchor);
        }

        matcher = SPA_DISPLAY_PAGE_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            long contentId = Long.parseLong(matcher.group(2));
            // The title is null when the link has no title segment.
            String pageTitle = matcher.group(3) != null ? urlDecode(matcher.group(3)) : null;
            return new ConfluenceLink(ConfluenceLink.Type.CONTENT_BY_ID, spaceKey, pageTitle, contentId, null, null, anchor);
        }

        matcher = SPA_DISPLAY_HOME_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            return new ConfluenceLink(ConfluenceLink.Type.SPACE_HOME, spaceKey, null, null, null, null, anchor);
        }

        matcher = VIEW_PAGE_BY_SPACE_TITLE_PATTERN.matcher(link);
        if (matcher.matches()) {
            // Exactly one alternative matched, so either groups 1 and 2 or groups 3 and 4 are set.
            // For example, ?spaceKey=DOC&title=My+Page gives key DOC and title My Page.
            String title = urlDecode(matcher.group(1) != null ? matcher.group(1) : matcher.group(4));
            String spaceKey = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            return new ConfluenceLink(ConfluenceLink.Type.PAGE, spaceKey, title, null, null, null, anchor);
        }

        matcher = ATTACHMENT_OF_CONTENT_PATTERN.matcher(link);
        if (matcher.matches()) {
            long contentId = Long.parseLong(matcher.group(1));
            // URLDecoder turns '+' into a space here, unlike decodePercentEncoded below.
            String fileName = urlDecode(matcher.group(2));
            return new ConfluenceLink(ConfluenceLink.Type.ATTACHMENT_OF_CONTENT, null, null, contentId, fileName, null, anchor);
        }

        matcher = ATTACHMENT_OF_PAGE_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            // Decoded with decodePercentEncoded, which leaves '+' as is.
            String title = decodePercentEncoded(matcher.group(2), StandardCharsets.UTF_8);
            String filename = decodePercentEncoded(matcher.group(3), StandardCharsets.UTF_8);
            return new ConfluenceLink(ConfluenceLink.Type.ATTACHMENT_OF_PAGE, spaceKey, title, null, filename, null, anchor);
        }

        matcher = SPA_DISPLAY_PERSONAL_HOME_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            return new ConfluenceLink(ConfluenceLink.Type.SPACE_HOME, spaceKey, null, null, null, null, anchor);
        }

        matcher = SPA_DISPLAY_PERSONAL_HOME_BY_KEY_PATTERN.matcher(link);
        if (matcher.matches()) {
            String spaceKey = matcher.group(1);
            return new ConfluenceLink(ConfluenceLink.Type.SPACE_HOME, spaceKey, null, null, null, null, anchor);
        }

        return null;
    }

    /**
     * Strips the base URL first, else the context path, but only at a path boundary. With context
     * path /wiki, /wiki/display/DOC becomes /display/DOC while /wikis/x stays unchanged. A link
     * equal to the prefix becomes empty.
     */
    private String removeContext(String input) {
        int baseUrlLength = baseUrl.length();
        int contextPathLength = contextPath.length();
        if (input.startsWith(baseUrl) && (input.length() == baseUrlLength || input.charAt(baseUrlLength) == '/')) {
            return input.substring(baseUrlLength);
        } else if (input.startsWith(contextPath) && (input.length() == contextPathLength || input.charAt(contextPathLength) == '/')) {
            return input.substring(contextPathLength);
        } else {
            return input;
        }
    }

    /**
     * Removes every trailing slash, so a// becomes a; input without one comes back unchanged.
     */
    private String removeTrailingSlashes(String input) {
        return input.replaceAll("/*\\z", "");
    }

    /**
     * Form decoding: %XX escapes are read as UTF-8 and '+' becomes a space. Every Java platform
     * must support UTF-8, so the wrapping RuntimeException is not expected to occur.
     */
    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not available.", e);
        }
    }

    /**
     * Percent-decodes without form rules: '+' stays '+', and a '%' not followed by two hex digits
     * throws IllegalArgumentException. All bytes are gathered first and turned into text once at
     * the end, so a character split over several escapes is rebuilt. For example, %C3%A9 writes
     * bytes C3 and A9, which decode together in UTF-8 to é.
     */
    @SuppressWarnings("Duplicates")
    private static String decodePercentEncoded(String input, Charset charset) {
        final int inputLength = input.length();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(inputLength);
        boolean inputChanged = false;
        int index = 0;

        while (index < inputLength) {
            int character = input.charAt(index);

            if (character == '%') {
                // Two characters must follow the '%'. For input %4 of length 2, index 0 gives 0 +
                // 2 >= 2 and throws.
                if (index + 2 >= inputLength) {
                    throw new IllegalArgumentException();
                }
                char hexDigit1 = input.charAt(index + 1);
                char hexDigit2 = input.charAt(index + 2);
                int highNibble = Character.digit(hexDigit1, 16);
                int lowNibble = Character.digit(hexDigit2, 16);
                if (highNibble != -1 && lowNibble != -1) {
                    // For example, 'C' and '3' give (12 << 4) + 3 = 195; the cast keeps the low
                    // eight bits that write stores.
                    byte byteValue = (byte) ((highNibble << 4) + lowNibble);
                    bos.write(byteValue);
                    inputChanged = true;
                    index += 3;
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                // Other characters go in as all their bytes in the charset, not just the low one.
                int end = index + Character.charCount(input.codePointAt(index));
                byte[] bytes = input.substring(index, end).getBytes(charset);
                bos.write(bytes, 0, bytes.length);
                index = end;
            }
        }

        // With no escape seen, the input String itself is returned, skipping the charset round
        // trip.
        return inputChanged ? new String(bos.toByteArray(), charset) : input;
    }

    /**
     * Both blog patterns must keep year, month and day in groups 2 to 4 for this to work.
     * LocalDate.of rejects impossible dates, such as day 31 in a 30-day month, and those become
     * null.
     */
    private LocalDate createLocalDate(Matcher matcher) {
        try {
            return LocalDate.of(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    /**
     * Immutable result built only by parse, through the private constructor; fields a type does
     * not use are null. ANCHOR_LINK carries just the anchor, SPACE_HOME a space key, and PAGE a
     * key and title. BLOG_POST has key, title and date, plus an id in the new-style form.
     * CONTENT_BY_ID has an id, plus key and optional title in the new-style form.
     * ATTACHMENT_OF_CONTENT has id and file name; ATTACHMENT_OF_PAGE has key, title and file name.
     */
    public static class ConfluenceLink {

        private final Type type;

        private final String spaceKey;

        private final String title;

        /**
         * Boxed so that link types without an id can hold null.
         */
        private final Long contentId;

        private final String filename;

        private final LocalDate date;

        /**
         * Null when the link had no '#', empty when it ended with '#'.
         */
        private final String anchor;

        private ConfluenceLink(Type type, String spaceKey, String title, Long contentId, String filename, LocalDate date, String anchor) {
            this.type = type;
            this.spaceKey = spaceKey;
            this.title = title;
            this.contentId = contentId;
            this.filename = filename;
            this.date = date;
            this.anchor = anchor;
        }

        public Type getType() {
            return type;
        }

        public String getSpaceKey() {
            return spaceKey;
        }

        public String getTitle() {
            return title;
        }

        public Long getContentId() {
            return contentId;
        }

        /**
         * Decimal form of the id, or null when the type carries none.
         */
        public String getContentIdAsString() {
            return contentId != null ? Long.toString(contentId) : null;
        }

        public String getFilename() {
            return filename;
        }

        public LocalDate getDate() {
            return date;
        }

        public String getAnchor() {
            return anchor;
        }

        public enum Type {
            PAGE,
            BLOG_POST,
            CONTENT_BY_ID,
            SPACE_HOME,
            ATTACHMENT_OF_CONTENT,
            ATTACHMENT_OF_PAGE,
            ANCHOR_LINK
        }

    }

}
