// Stand-in for the host's search: runs a query over the latest versions of the pages, blog posts and attachments in the store,
// most matched words first; pages the hits, counts them all, wraps matched words in highlight markers where asked.
package standin;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.HightlightParams;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.score.ScoreFunctionFactory;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Unlike Confluence's search, which reads an index, each call scans every live item in the store
 * except space descriptions. It ranks hits by a count of query words in which a title word weighs
 * twice a body word, and ties go to the lower id.
 */
public class Search implements SearchManager, SiteSearchPermissionsQueryFactory, ScoreFunctionFactory, CQLSearchService {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

    private final ContentStore store;

    Search(ContentStore store) {
        this.store = store;
    }

    /** The lower-case words of a text. */
    public static List<String> tokens(String text) {
        return WORD.matcher(text).results().map(r -> r.group().toLowerCase(Locale.ROOT)).collect(Collectors.toList());
    }

    /** The body of the content without markup. */
    public static String text(ContentEntityObject content) {
        String body = content.getBodyAsString();
        return body == null ? "" : body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** The indexed fields of the content. */
    public static Map<String, List<String>> fields(ContentEntityObject content) {
        Map<String, List<String>> fields = new HashMap<>();
        fields.put("id", List.of(content.getIdAsString()));
        fields.put("title", List.of(content.getTitle()));
        fields.put("type", List.of(content.getType()));
        fields.put("spaceKey", content.getSpaceKey() != null ? List.of(content.getSpaceKey()) : List.of());
        fields.put("labels", content.getLabels().stream().map(Label::toString).collect(Collectors.toList()));
        List<String> ancestorIds = new ArrayList<>();
        for (Page p = content instanceof Page ? ((Page) content).getParent() : null; p != null; p = p.getParent()) {
            ancestorIds.add(p.getIdAsString());
        }
        fields.put("ancestorIds", ancestorIds);
        return fields;
    }

    @Override
    public SearchQuery create() {
        return content -> store.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, content);
    }

    @Override
    public SearchResults search(ISearch search) throws InvalidSearchException {
        SearchQuery query = search.getQuery();
        List<String> words = query.words().stream().distinct().collect(Collectors.toList());
        List<ContentEntityObject> hits = store.live(ContentEntityObject.class)
                .filter(c -> !(c instanceof SpaceDescription) && query.matches(c))
                .sorted(Comparator.comparingInt((ContentEntityObject c) -> -score(c, words)).thenComparingLong(ContentEntityObject::getId))
                .collect(Collectors.toList());
        HightlightParams highlight = search.getHighlight().orElse(null);
        Pattern pattern = pattern(highlight != null ? highlight.getQuery().words() : words);
        List<SearchResult> results = new ArrayList<>();
        for (ContentEntityObject c : hits.stream().skip(search.getStartOffset()).limit(search.getLimit()).collect(Collectors.toList())) {
            // The excerpt starts near the first matched word.
            String text = text(c);
            Matcher m = pattern.matcher(text);
            // The excerpt skips ahead only when the first match lies past character 100, and then
            // starts after the last space at or before 50 characters ahead of the match; e.g. for
            // a match at 300 it starts after the last space at or before 250.
            int start = m.find() && m.start() > 100 ? text.lastIndexOf(' ', m.start() - 50) + 1 : 0;
            String excerpt = text.substring(start, Math.min(text.length(), start + 200));
            results.add(new SearchResult(c, fields(c), highlight(c.getTitle(), pattern, highlight), excerpt,
                    highlight(excerpt, pattern, highlight)));
        }
        return new SearchResults(results, hits.size(), words);
    }

    private static int score(ContentEntityObject content, List<String> words) {
        List<String> title = tokens(content.getTitle());
        List<String> body = tokens(text(content));
        return words.stream().mapToInt(w -> 2 * Collections.frequency(title, w) + Collections.frequency(body, w)).sum();
    }

    private static Pattern pattern(List<String> words) {
        return Pattern.compile(words.isEmpty() ? "(?!)" : "(?<![\\p{L}\\p{N}])(?:"
                + words.stream().map(Pattern::quote).collect(Collectors.joining("|")) + ")(?![\\p{L}\\p{N}])",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static String highlight(String text, Pattern pattern, HightlightParams highlight) {
        return highlight == null ? text
                : pattern.matcher(text).replaceAll(r -> Matcher.quoteReplacement(highlight.getPrefix() + r.group() + highlight.getPostfix()));
    }

}
