package standin.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostTest {

    private static final String REST = "/rest/scroll-runtime/1.0/";
    private static final String ACTIONS = "/plugins/scroll-runtime/";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = Host.start(Path.of(HostTest.class.getResource("/test-data.json").toURI()), 0);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** A request as the named user (HTTP Basic, any password), or anonymous for null. */
    private static HttpResponse<String> call(String user, String method, String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + path))
                .method(method, json == null ? BodyPublishers.noBody() : BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":any").getBytes(StandardCharsets.UTF_8)));
        }
        return HTTP.send(request.build(), BodyHandlers.ofString());
    }

    /** The test plug-in's one setting from GET settings/{key}, checking the plug-in is the only one listed. */
    private static JsonNode setting(String user, String key) throws Exception {
        HttpResponse<String> response = call(user, "GET", REST + "settings/" + key, null);
        assertEquals(200, response.statusCode(), response.body());
        JsonNode plugins = JSON.readTree(response.body());
        assertEquals(1, plugins.size());
        assertEquals("Test Plug-in", plugins.get(0).get("name").asText());
        assertEquals("test.plugin", plugins.get(0).get("pluginKey").asText());
        assertEquals(1, plugins.get(0).get("settings").size());
        return plugins.get(0).get("settings").get(0);
    }

    private static int save(String user, String key, String body) throws Exception {
        return call(user, "POST", REST + "settings/" + key, body).statusCode();
    }

    @Test
    void globalSettingsAreListedSetAndReset() throws Exception {
        JsonNode mode = setting("admin", "_global");
        assertEquals("mode", mode.get("key").asText());
        assertEquals("plain", mode.get("value").asText());
        assertEquals("plain", mode.get("defaultValue").asText());
        assertEquals("STRING", mode.get("type").asText());
        assertEquals("How pages are shown", mode.get("description").asText());
        assertEquals("[\"plain\",\"rich\"]", mode.get("options").toString());

        assertEquals(200, save("admin", "_global", "{\"pluginKey\":\"test.plugin\",\"key\":\"mode\",\"value\":\"rich\"}"));
        assertEquals("rich", setting("admin", "_global").get("value").asText());
        assertEquals(200, save("admin", "_global", "{\"pluginKey\":\"test.plugin\",\"key\":\"mode\",\"value\":\"plain\"}"));
        assertEquals("plain", setting("admin", "_global").get("value").asText());
    }

    @Test
    void spaceSettingsAreListedAndSetBySpaceAdmins() throws Exception {
        JsonNode theme = setting("alice", "DOC");
        assertEquals("theme", theme.get("key").asText());
        assertEquals("light", theme.get("value").asText());
        assertEquals("The theme of the space", theme.get("description").asText());

        assertEquals(200, save("alice", "DOC", "{\"pluginKey\":\"test.plugin\",\"key\":\"theme\",\"value\":\"dark\"}"));
        assertEquals("dark", setting("alice", "DOC").get("value").asText());
        assertEquals("plain", setting("admin", "_global").get("value").asText());
        assertEquals(200, save("alice", "DOC", "{\"pluginKey\":\"test.plugin\",\"key\":\"theme\",\"value\":\"light\"}"));
        assertEquals("light", setting("alice", "DOC").get("value").asText());
    }

    @Test
    void settingsRefuseOthersAndBadRequests() throws Exception {
        HttpResponse<String> global = call("alice", "GET", REST + "settings/_global", null);
        assertEquals(403, global.statusCode());
        assertEquals("User 'alice' is no Confluence Administrator.", JSON.readTree(global.body()).get("message").asText());
        HttpResponse<String> space = call("bob", "POST", REST + "settings/DOC", "{\"pluginKey\":\"test.plugin\",\"key\":\"theme\",\"value\":\"x\"}");
        assertEquals(403, space.statusCode());
        assertEquals("User 'bob' does not have administration permissions for space 'DOC'.", JSON.readTree(space.body()).get("message").asText());

        assertEquals(400, save("admin", "_global", "{\"key\":\"mode\",\"value\":\"rich\"}"));
        assertEquals(404, save("admin", "_global", "{\"pluginKey\":\"test.plugin\",\"key\":\"theme\",\"value\":\"dark\"}"));

        HttpResponse<String> unknown = call("admin", "GET", REST + "nothing", null);
        assertEquals(404, unknown.statusCode());
        assertEquals(404, JSON.readTree(unknown.body()).get("statusCode").asInt());
    }

    @Test
    void settingsScreensFrameTheViewForAdminsOnly() throws Exception {
        HttpResponse<String> global = call("admin", "GET", ACTIONS + "settings.action", null);
        assertEquals(200, global.statusCode());
        assertTrue(global.body().contains("root_cmp=settings-global&amp;loc=" + Locale.getDefault().toLanguageTag() + "&amp;"), global.body());
        Matcher frame = Pattern.compile("<iframe src=\"([^\"?]+)").matcher(global.body());
        assertTrue(frame.find());
        HttpResponse<String> view = call("admin", "GET", frame.group(1), null);
        assertEquals(200, view.statusCode());
        assertTrue(view.body().contains("/rest/scroll-runtime/1.0/settings/"));

        HttpResponse<String> space = call(null, "GET", ACTIONS + "space-settings.action?key=DOC&os_username=alice", null);
        assertEquals(200, space.statusCode());
        assertTrue(space.body().contains("root_cmp=settings-space-tools&amp;") && space.body().contains("&amp;spaceKey=DOC&amp;"), space.body());

        assertEquals(403, call("bob", "GET", ACTIONS + "space-settings.action?key=DOC", null).statusCode());
        assertEquals(403, call("alice", "GET", ACTIONS + "settings.action", null).statusCode());
        HttpResponse<String> anonymous = call(null, "GET", ACTIONS + "settings.action", null);
        assertEquals(403, anonymous.statusCode());
        assertTrue(anonymous.body().contains("Not permitted"));
    }

    @Test
    void repositoryFactoriesNeedTheSwitchAndAnAdmin() throws Exception {
        HttpResponse<String> off = call("admin", "GET", REST + "repository-factories", null);
        assertEquals(400, off.statusCode());
        assertTrue(off.body().contains("'scroll.runtime.rest.api.enabled' system property has been set to 'true'"), off.body());

        System.setProperty("scroll.runtime.rest.api.enabled", "true");
        try {
            assertEquals(403, call("alice", "GET", REST + "repository-factories", null).statusCode());
            HttpResponse<String> on = call("admin", "GET", REST + "repository-factories", null);
            assertEquals(200, on.statusCode());
            assertTrue(on.body().matches("Retrieved module descriptors list in \\d+ ms.\n\n"
                    + "Currently available repository factory modules in order of relevance:\n\n"
                    + "com.k15t.scroll.integration.comalaworkflows:comala-workflows-repository-factory from plugin 'com.k15t.scroll.integration.comalaworkflows'\n"
                    + "com.k15t.scroll.repository.confluence:simple-confluence-repository-factory from plugin 'com.k15t.scroll.repository.confluence'\n"),
                    on.body());
        } finally {
            System.clearProperty("scroll.runtime.rest.api.enabled");
        }
    }
}
