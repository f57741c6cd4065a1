// Stand-in for the host's search hit: the content's id, type, fields, title and excerpt (with highlight markers where asked).
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.List;
import java.util.Map;

public class SearchResult {

    private final ContentEntityObject content;
    private final Map<String, List<String>> fields;
    private final String titleWithHighlights;
    private final String excerpt;
    private final String excerptWithHighlights;

    public SearchResult(ContentEntityObject content, Map<String, List<String>> fields, String titleWithHighlights, String excerpt,
            String excerptWithHighlights) {
        this.content = content;
        this.fields = fields;
        this.titleWithHighlights = titleWithHighlights;
        this.excerpt = excerpt;
        this.excerptWithHighlights = excerptWithHighlights;
    }

    public long getId() {
        return content.getId();
    }

    /** The content type's representation, see ContentTypeEnum. */
    public String getType() {
        return content.getType();
    }

    /** The field's values joined by commas (id, title, type, spaceKey, labels, ancestorIds), or null. */
    public String getField(String name) {
        List<String> values = fields.get(name);
        return values != null ? String.join(",", values) : null;
    }

    public String getDisplayTitle() {
        return content.getTitle();
    }

    public String getDisplayTitleWithHighlights() {
        return titleWithHighlights;
    }

    public String getResultExcerpt() {
        return excerpt;
    }

    public String getResultExcerptWithHighlights() {
        return excerptWithHighlights;
    }

}
