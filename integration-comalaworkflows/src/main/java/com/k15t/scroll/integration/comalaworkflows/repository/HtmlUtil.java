package com.k15t.scroll.integration.comalaworkflows.repository;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class HtmlUtil {

    /**
     * Gives "" for null or for markup that shows nothing (no text and no image), else the markup.
     */
    static String defaultIfHtmlBlank(String html) {
        if (html == null) {
            return "";
        }
        Element body = Jsoup.parseBodyFragment(html).body();
        return body.text().isBlank() && body.select("img").isEmpty() ? "" : html;
    }

}
