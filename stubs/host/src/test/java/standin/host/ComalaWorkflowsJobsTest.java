package standin.host;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.sal.api.component.ComponentLocator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.scroll.integration.comalaworkflows.placeholder.StateDatePlaceholder;
import com.k15t.scroll.integration.comalaworkflows.placeholder.StatePublishedPlaceholder;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The workflow jobs against the example data: published-only repository, workflow sections, placeholders.
 */
class ComalaWorkflowsJobsTest {

    private static final String REPOSITORY = "/rest/scroll-runtime/1.0/repository/WF/";
    private static Host host;
    private static AbstractPage releaseNotes;
    private static AbstractPage upcoming;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("scroll.runtime.rest.api.enabled", "true");
        host = Host.start(Path.of("example-data.json"), 0);
        PageManager pages = ComponentLocator.getComponent(PageManager.class);
        releaseNotes = pages.getPage("WF", "Release Notes");
        upcoming = pages.getPage("WF", "Upcoming Features");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        System.clearProperty("scroll.runtime.rest.api.enabled");
    }

    private static JsonNode get(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + REPOSITORY + path))
                .header("Authorization", "Basic YWxpY2U6").build(); // alice
        String body = HttpClient.newHttpClient().send(request, BodyHandlers.ofString()).body();
        return new ObjectMapper().readTree(body);
    }

    @Test
    void contentByFlags() throws Exception {
        String id = releaseNotes.getIdAsString();
        JsonNode latest = get("content/" + id);
        assertEquals("<p>Version 1.1 is coming.</p>", latest.get("content").asText());
        assertTrue(latest.get("type").asText().endsWith(".ConfluencePage"));

        assertEquals("<p>Version 1.0 is out.</p>", get("content/" + id + "?published-only=true").get("content").asText());
        assertEquals("<div class=\"workflow-header\">Workflow state: In Review</div><p>Version 1.1 is coming.</p>",
                get("content/" + id + "?show-workflow-page-sections=true").get("content").asText());
        assertEquals("<div class=\"workflow-header\">Workflow state: Published</div><p>Version 1.0 is out.</p>",
                get("content/" + id + "?published-only=true&show-workflow-page-sections=true").get("content").asText());

        String notPublished = get("content/" + upcoming.getIdAsString() + "?published-only=true").get("content").asText();
        assertTrue(notPublished.contains("<ac:parameter ac:name=\"title\">Not Published</ac:parameter>"), notPublished);
        assertTrue(notPublished.contains("<p>This page has no published version yet.</p>"), notPublished);
        assertFalse(notPublished.contains("Ideas"));
    }

    @Test
    void attachmentsAsPublished() throws Exception {
        RepositoryManager repositories = ComponentLocator.getComponent(RepositoryManager.class);
        Repository published = repositories.getRepository("WF", Map.of("published-only", "true"));
        Content page = published.getContent(releaseNotes.getIdAsString());
        assertEquals(List.of("changes.txt:1"), page.getAttachments().stream()
                .map(attachment -> attachment.getFileName() + ":" + attachment.getVersion()).collect(Collectors.toList()));
        ReferenceResolver links = (ReferenceResolver) published;
        Attachment changes = links.getAttachmentForLink("/download/attachments/" + releaseNotes.getId() + "/changes.txt");
        assertEquals("Changes in 1.0", new String(changes.getContentAsStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(page, changes.getOwningContent());
        assertNull(links.getAttachmentForLink("/download/attachments/" + releaseNotes.getId() + "/roadmap.txt"));

        Content latest = repositories.getRepository("WF", Map.of("published-only", "false")).getContent(releaseNotes.getIdAsString());
        assertEquals(List.of("changes.txt:2", "roadmap.txt:1"), latest.getAttachments().stream()
                .map(attachment -> attachment.getFileName() + ":" + attachment.getVersion()).collect(Collectors.toList()));
    }

    @Test
    void flagProperties() throws Exception {
        JsonNode properties = get("property");
        for (String key : List.of("published-only", "show-workflow-page-sections")) {
            assertEquals("false", properties.get(key).get("defaultValue").asText());
            assertEquals("[\"true\",\"false\"]", properties.get(key).get("allowedValues").toString());
        }
    }

    @Test
    void placeholders() {
        HostContainer exporter = ComponentLocator.getComponent(HostContainer.class);
        StateDatePlaceholder date = exporter.create(StateDatePlaceholder.class);
        StatePublishedPlaceholder published = exporter.create(StatePublishedPlaceholder.class);
        Supplier<String> releaseNotesId = releaseNotes::getIdAsString;
        Supplier<String> firstVersionId = () -> ComponentLocator.getComponent(PageManager.class).getPageByVersion(releaseNotes, 1).getIdAsString();
        Supplier<String> upcomingId = upcoming::getIdAsString;

        assertEquals("5. März 2024 12:00", date.render(Map.of("export.contentId", releaseNotesId, "parameter.format", () -> "d. MMMM yyyy HH:mm",
                "export.locale", () -> "de", "export.timeZone", () -> "Europe/Berlin")));
        assertEquals("none", date.render(Map.of("export.contentId", upcomingId, "parameter.alternateText", () -> "none")));

        assertEquals("Draft", published.render(Map.of("export.contentId", releaseNotesId)));
        assertEquals("Public", published.render(Map.of("export.contentId", firstVersionId)));
        assertEquals("Released", published.render(Map.of("export.contentId", firstVersionId, "parameter.publicText", () -> "Released")));
        assertEquals("Open", published.render(Map.of("export.contentId", releaseNotesId, "parameter.draftText", () -> "Open")));
        assertEquals("none", published.render(Map.of("export.contentId", upcomingId, "parameter.alternateText", () -> "none")));
    }

}
