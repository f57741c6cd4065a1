package com.k15t.scroll.repository.confluence.search;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Safelist;

/**
 * Cleans and abbreviates the HTML of formatted titles and summaries.
 */
class SearchResultFormatterUtil {

    private static final String ELLIPSIS = "...";

    /**
     * Basic text markup and the class of the highlight span stay; scripts, event handlers and
     * other markup are dropped.
     */
    private static final Safelist SAFE_MARKUP = Safelist.basic().addAttributes("span", "class");

    private static final Document.OutputSettings OUTPUT = new Document.OutputSettings().prettyPrint(false);

    static String clean(String html) {
        return Jsoup.clean(html, "", SAFE_MARKUP, OUTPUT);
    }

    /**
     * Shortens the text to maxLength characters, the ellipsis included, and closes every element
     * that was open at the cut. A maxLength of -1 means no limit.
     */
    static String abbreviateHtml(String html, int maxLength) {
        if (maxLength == -1) {
            return html;
        }
        Document document = Jsoup.parseBodyFragment(html);
        document.outputSettings(OUTPUT);
        int[] remaining = {maxLength};
        if (fits(document.body(), remaining)) {
            return html;
        }
        remaining[0] = Math.max(0, maxLength - ELLIPSIS.length());
        cut(document.body(), remaining);
        return document.body().html();
    }

    private static boolean fits(Element element, int[] remaining) {
        remaining[0] -= element.wholeText().length();
        return remaining[0] >= 0;
    }

    private static void cut(Node node, int[] remaining) {
        for (Node child : new ArrayList<>(node.childNodes())) {
            if (remaining[0] < 0) {
                child.remove();
            } else if (child instanceof TextNode) {
                String text = ((TextNode) child).getWholeText();
                if (text.length() > remaining[0]) {
                    ((TextNode) child).text(text.substring(0, remaining[0]) + ELLIPSIS);
                    remaining[0] = -1;
                } else {
                    remaining[0] -= text.length();
                }
            } else {
                cut(child, remaining);
            }
        }
    }

}
