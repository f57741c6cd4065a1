/*
 * Starts a host from content-data.json with the REST API property set, then checks the DOC
 * repository over HTTP and through the Repository API. The static host and doc are set once in
 * start and shared by every test; stop shuts the host down and clears the property. get sends
 * Basic auth made of the user name and an empty password, and titles requires a 200 and reads each
 * array item as plain text or as its title field. Request and Handler return mostly fixed values;
 * Handler records its calls so the rendering test can check their order.
 */
package standin.host;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.component.ComponentLocator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.api.content.util.SimpleImage;
import com.k15t.scroll.runtime.api.content.util.SimpleLink;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;
import com.k15t.scroll.runtime.confluence.content.provider.CqlContentSearchResultConverterModuleDescriptor;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the Confluence repository: over REST (tree, content, search) and as other plug-ins call it.
 */
class RepositoryJobsTest {

    private static final String REPOSITORY = "/rest/scroll-runtime/1.0/repository/";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static Host host;
    private static Repository doc;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("scroll.runtime.rest.api.enabled", "true");
        host = Host.start(Path.of(RepositoryJobsTest.class.getResource("/content-data.json").toURI()), 0);
        doc = ComponentLocator.getComponent(RepositoryManager.class).getRepository("DOC", Map.of());
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("scroll.runtime.rest.api.enabled");
    }

    /**
     * The credentials encode as "bob:" for user bob, so the host tells users apart by name alone.
     */
    private static HttpResponse<String> get(String user, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + REPOSITORY + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)))
                .build();
        return HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
    }

    private static List<String> titles(String user, String path) throws Exception {
        HttpResponse<String> response = get(user, path);
        assertEquals(200, response.statusCode(), response.body());
        List<String> titles = new ArrayList<>();
        // Search hits can come back as bare strings while tree items are objects with a title,
        // which is why both shapes are accepted here.
        JSON.readTree(response.body()).forEach(item -> titles.add(item.isTextual() ? item.asText() : item.get("title").asText()));
        return titles;
    }

    private static String id(String title) {
        return doc.getPage(title).getId();
    }

    @Test
    void pageTree() throws Exception {
        JsonNode home = JSON.readTree(get("bob", "DOC/tree/home").body());
        assertEquals("Home", home.get("title").asText());
        assertEquals(List.of("Guide", "Reference"), titles("bob", "DOC/tree/" + home.get("id").asText() + "/children"));
        assertEquals(List.of("Guide", "Secret", "Reference"), titles("alice", "DOC/tree/" + id("Home") + "/children"));
        assertEquals(List.of("Home", "Guide"), titles("bob", "DOC/tree/" + id("Install") + "/ancestors"));

        HttpResponse<String> unknown = get("bob", "DOC/tree/999/children");
        assertEquals(404, unknown.statusCode());
        assertEquals("999", unknown.body());
        assertEquals(404, get("alice", "TEAM/tree/home").statusCode());
    }

    @Test
    void contentWithBody() throws Exception {
        JsonNode home = JSON.readTree(get("bob", "DOC/content/" + id("Home")).body());
        assertTrue(home.get("content").asText().contains("<a href=\"/display/DOC/Guide\">Guide</a>"), home.toString());
        String plans = ComponentLocator.getComponent(RepositoryManager.class).getRepository("TEAM", Map.of()).getHomePage().getId();
        assertEquals(404, get("bob", "DOC/content/" + plans).statusCode());
    }

    @Test
    void search() throws Exception {
        assertEquals(Set.of("<span class=\"sp-search-highlight\">Install</span>", "Guide"),
                Set.copyOf(titles("bob", "DOC/search?query=widget+install")));
        HttpResponse<String> unparsable = get("bob", "DOC/search?query=%22widget");
        assertEquals(500, unparsable.statusCode());
        assertEquals(500, JSON.readTree(unparsable.body()).get("statusCode").asInt());
    }

    @Test
    void repositoryApi() throws Exception {
        Content guide = doc.getPage("Guide");
        assertEquals("Rewritten", guide.getRevisionComment());
        assertEquals("Release 1.0", doc.getBlogPost("Release 1.0", LocalDate.of(2024, 2, 1)).getTitle());
        ReferenceResolver links = (ReferenceResolver) doc;
        assertEquals(guide, links.getContentForLink("/display/DOC/Guide"));
        assertEquals("Install", links.getContentForLink("/pages/viewpage.action?pageId=" + id("Install")).getTitle());
        Attachment notes = links.getAttachmentForLink("/download/attachments/" + guide.getId() + "/notes.txt");
        assertEquals(guide, notes.getOwningContent());
        assertEquals("Read me", new String(notes.getContentAsStream().readAllBytes(), StandardCharsets.UTF_8));

        assertEquals(Set.of("Guide", "Install", "Archive"), doc.getContentByLabel("api").stream().map(Content::getTitle).collect(Collectors.toSet()));
        assertEquals(Set.of("api", "guide"), Set.copyOf(doc.getAllContentLabels()));
        assertEquals(List.of("handbook"), doc.getLabels());

        Content install = doc.getPage("Install");
        assertEquals("Guide", install.getPrevious().getTitle());
        assertEquals("Secret", install.getNext().getTitle());
        Content release = doc.getBlogPost("Release 1.1", LocalDate.of(2024, 3, 1));
        assertEquals("Release 1.0", release.getPrevious().getTitle());
        assertNull(release.getNext());

        PageManager pageManager = ComponentLocator.getComponent(PageManager.class);
        AbstractPage firstVersion = pageManager.getPageByVersion(pageManager.getAbstractPage(Long.parseLong(guide.getId())), 1);
        assertEquals("1", doc.getContent(firstVersion.getIdAsString()).getRevision());
        Repository latest = ComponentLocator.getComponent(RepositoryManager.class)
                .getRepository("DOC", Map.of("enforce-latest-content-revisions", "true"));
        assertEquals("2", latest.getContent(firstVersion.getIdAsString()).getRevision());

        AuthenticatedUserThreadLocal.set(ComponentLocator.getComponent(UserAccessor.class).getUserByName("bob"));
        // The search runs as bob, and the thread-local user is reset right after so later tests
        // don't run as him.
        List<SearchResultItem> hits = doc.search(new Request(Set.of("api"), Set.of("DOC"))).getItems();
        AuthenticatedUserThreadLocal.reset();
        assertEquals(Set.of(guide, install), hits.stream().map(SearchResultItem::getObject).collect(Collectors.toSet()));
    }

    @Test
    void renderingWithHandler() {
        Handler handler = new Handler();
        String home = doc.getPage("Home").getContent(ContentMode.FULL, handler);
        String plans = ComponentLocator.getComponent(RepositoryManager.class).getRepository("TEAM", Map.of()).getHomePage().getId();
        assertEquals(List.of("link Guide", "foreign TEAM " + plans, "anchor x", "image logo.png of Guide"), handler.calls);
        assertTrue(home.contains("<a href=\"Guide.html\">Guide</a> <a href=\"TEAM/" + plans + ".html\">Plans</a> <a href=\"#top\">X</a> "
                + "<a href=\"https://example.com/\">Web</a> <img src=\"img/logo.png\">"), home);

        Content guide = doc.getPage("Guide");
        String guideView = guide.getContent(ContentMode.FULL, handler);
        assertTrue(guideView.contains("XYZ-9") && !guideView.contains("ABC-1"), guideView);
        assertEquals(List.of("confluence.extra.jira:common-resources", "confluence.extra.jira:jira-issues-view-mode-resources"), handler.resources);

        assertEquals("<p>Guide summary</p>", guide.getContent(ContentMode.EXCERPT));
        assertEquals("Guide summary", guide.getContent(ContentMode.EXCERPT_PLAIN));
        assertEquals("Install the widget on the server.", doc.getPage("Install").getContent(ContentMode.FULL_PLAIN));
    }

    @Test
    void cqlResultConversion() {
        CqlContentSearchResultConverter converter = ComponentLocator.getComponent(PluginAccessor.class)
                .getEnabledModuleDescriptorsByClass(CqlContentSearchResultConverterModuleDescriptor.class).get(0).getModule();
        Content guide = converter.convert(new SearchResult<>(new com.atlassian.confluence.api.model.content.Content(
                ContentId.of(Long.parseLong(id("Guide"))), new Space("DOC"))), null);
        assertEquals(doc.getPage("Guide"), guide);
        assertEquals(Content.Type.REPOSITORY_DESCRIPTION, converter.convert(new SearchResult<>(new Space("DOC")), null).getType());
    }

    /** A search for "widget" with labels, filtered to the descendants of the home pages of the given repositories. */
    private static class Request implements SearchRequest {

        private final Set<String> labels;
        private final Set<String> repositoriesToFilter;

        Request(Set<String> labels, Set<String> repositoriesToFilter) {
            this.labels = labels;
            this.repositoriesToFilter = repositoriesToFilter;
        }

        public Set<ContentType> getContentTypes() {
            return Set.of();
        }

        public Set<String> getLabels() {
            return labels;
        }

        public int getMaxResultsPerPage() {
            return 10;
        }

        public int getStartIndex() {
            return 0;
        }

        public String getQueryString() {
            return "widget";
        }

        public Set<String> getSpaceKeys() {
            return Set.of("DOC");
        }

        public Set<String> getRepositoryKeys() {
            return Set.of("DOC");
        }

        public Set<String> getRepositoriesToFilter() {
            return repositoriesToFilter;
        }

        public Set<String> getAdditionalFields() {
            return Set.of();
        }
    }

    /** A handler as an exporter hands one in: records its calls and links to its own files. */
    private static class Handler implements ConfluenceContentTransformationHandler {

        final List<String> calls = new ArrayList<>();
        final List<String> resources = new ArrayList<>();

        public Link createAnchorLink(String anchor, Map<String, String> attributes) {
            calls.add("anchor " + anchor);
            return new SimpleLink("", "top", attributes);
        }

        public Link createLink(Content destination, String anchor, Map<String, String> attributes) {
            calls.add("link " + destination.getTitle());
            return new SimpleLink(destination.getTitle() + ".html", anchor, attributes);
        }

        public Link createForeignLink(String repositoryKey, String contentId, String anchor, Map<String, String> attributes) {
            calls.add("foreign " + repositoryKey + " " + contentId);
            return new SimpleLink(repositoryKey + "/" + contentId + ".html", anchor, attributes);
        }

        public Link createAttachmentLink(Attachment attachment, Map<String, String> attributes) {
            return null;
        }

        public Link createForeignAttachmentLink(String repositoryKey, String contentId, String filename, Map<String, String> attributes) {
            return null;
        }

        public Image createImage(Attachment attachment, Map<String, String> attributes) {
            calls.add("image " + attachment.getFileName() + " of " + attachment.getOwningContent().getTitle());
            return new SimpleImage("img/" + attachment.getFileName(), attributes);
        }

        public Image createForeignImage(String repositoryKey, String contentId, String filename, Map<String, String> attributes) {
            return null;
        }

        public String prepareForStorageToViewConversion(String content) {
            return content;
        }

        public void processRequiredResources(List<String> requiredResourceKeys) {
            resources.addAll(requiredResourceKeys);
        }

        public OutputType getOutputType() {
            return OutputType.STATIC;
        }

        public TemplateOverrideProvider getTemplateOverrideProvider() {
            return null;
        }

        public Map<String, Object> getAdditionalVelocityContext() {
            return null;
        }

        public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
            // Map.replace changes "key" only when it is already there, which turns the page's
            // ABC-1 into XYZ-9 in the rendered view.
            macroDefinition.getParameters().replace("key", "XYZ-9");
            return macroDefinition;
        }
    }
}
