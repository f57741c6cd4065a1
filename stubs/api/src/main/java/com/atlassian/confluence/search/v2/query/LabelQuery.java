// Stand-in for the host's query for content carrying a label ("global:api"; without a prefix a global label).
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;

public class LabelQuery implements SearchQuery {

    private final String label;

    public LabelQuery(String label) {
        this.label = label.contains(":") ? label : "global:" + label;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return content.getLabels().stream().anyMatch(l -> l.toString().equals(label));
    }

}
