// Stand-in for the host's query text: content matches when each word of the text is in its title or body text.
// Quotes and brackets must be balanced; AND, OR and NOT are left out.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;

import standin.Search;

public class TextQuery implements SearchQuery {

    private final String text;

    public TextQuery(String text) {
        this.text = text;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return Search.tokens(content.getTitle() + " " + Search.text(content)).containsAll(parse());
    }

    @Override
    public List<String> words() throws InvalidSearchException {
        int depth = 0;
        for (char c : text.replaceAll("\"[^\"]*\"", "").toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth < 0 || c == '"') {
                throw new InvalidSearchException("Cannot parse query: " + text);
            }
        }
        if (depth != 0) {
            throw new InvalidSearchException("Cannot parse query: " + text);
        }
        return parse();
    }

    private List<String> parse() {
        return Search.tokens(text.replaceAll("\\b(AND|OR|NOT)\\b", " "));
    }

}
