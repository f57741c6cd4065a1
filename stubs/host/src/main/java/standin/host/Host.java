// Stand-in for the host application: stand-ins filled from a data file, plug-ins run in Spring and served over HTTP.
package standin.host;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.spark.confluence.ConfluenceIframeAppAction;
import standin.ClassModuleFactory;
import standin.ContentStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.hk2.api.Injectee;
import org.glassfish.hk2.api.JustInTimeInjectionResolver;
import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.filter.RequestContextFilter;

/**
 * Start: {@code Host <data.json> <port>} (port 0: a free one).
 */
public class Host {

    private final Server server = new Server();
    private final ServletContextHandler handler = new ServletContextHandler();
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final ContentStore store = new ContentStore();
    /** Classpath locations of the download resources, by "plugin:module/name". */
    private final Map<String, String> downloads = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Host host = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving on port " + host.getPort());
        host.server.join();
    }

    public static Host start(Path dataFile, int port) throws Exception {
        Host host = new Host();
        host.load(new ObjectMapper().readTree(dataFile.toFile()));
        ServerConnector connector = new ServerConnector(host.server);
        connector.setPort(port);
        host.server.addConnector(connector);
        connector.open();
        host.startSpring("http://localhost:" + connector.getLocalPort());
        for (URL descriptor : Collections.list(Thread.currentThread().getContextClassLoader().getResources("atlassian-plugin.xml"))) {
            host.readPluginDescriptor(descriptor);
        }
        host.handler.addFilter(new FilterHolder(new UserFilter(host.store)), "/*", EnumSet.of(DispatcherType.REQUEST));
        host.handler.addFilter(new FilterHolder(new RequestContextFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        host.handler.addServlet(new ServletHolder(new DownloadServlet(host.downloads)), "/download/resources/*");
        host.server.setHandler(host.handler);
        host.server.start();
        return host;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
    }

    /**
     * Users (name, siteAdmin) and spaces (key, name, description, permissions: user to VIEW/EDIT/REMOVE/ADMINISTER,
     * anonymousView, teamLabels, pages, blogPosts).
     */
    private void load(JsonNode data) {
        data.path("users").forEach(user -> store.addUser(user.path("name").asText(), user.path("siteAdmin").asBoolean()));
        data.path("spaces").forEach(space -> {
            String key = space.path("key").asText();
            store.addSpace(key, space.path("name").asText(), space.path("description").asText());
            space.path("permissions").fields().forEachRemaining(entry -> entry.getValue().forEach(
                    permission -> store.grant(key, entry.getKey(), Permission.valueOf(permission.asText()))));
            if (space.path("anonymousView").asBoolean()) {
                store.grant(key, null, Permission.VIEW);
            }
            space.path("teamLabels").forEach(label -> store.addTeamLabel(key, label.asText()));
            loadPages(key, null, space.path("pages"));
            space.path("blogPosts").forEach(post -> loadContent(store.addBlogPost(key, post.path("title").asText(),
                    post.path("draft").asBoolean(), post.path("deleted").asBoolean()), post));
        });
    }

    /**
     * Pages (title, home, draft, deleted, children; a page's position is its place in the list) with their content.
     */
    private void loadPages(String spaceKey, Page parent, JsonNode pages) {
        for (int i = 0; i < pages.size(); i++) {
            JsonNode node = pages.get(i);
            Page page = store.addPage(spaceKey, parent, i, node.path("title").asText(), node.path("draft").asBoolean(),
                    node.path("deleted").asBoolean());
            if (node.path("home").asBoolean()) {
                store.setHomePage(spaceKey, page);
            }
            loadContent(page, node);
            loadPages(spaceKey, page, node.path("children"));
        }
    }

    /**
     * Versions (body, comment, author, date), labels, viewers (a restriction), workflow states (name, published, version,
     * date) and attachments (fileName, mediaType, versions: text data, comment, author, date) of a page or blog post.
     */
    private void loadContent(AbstractPage page, JsonNode node) {
        node.path("versions").forEach(version -> store.addVersion(page, version.path("body").asText(),
                version.path("comment").asText(null), version.path("author").asText(null), date(version)));
        node.path("labels").forEach(label -> store.addLabel(page, label.asText()));
        node.path("viewers").forEach(user -> store.restrictView(page, user.asText()));
        node.path("states").forEach(state -> store.addState(page, state.path("name").asText(), state.path("published").asBoolean(),
                state.path("version").asInt(), date(state)));
        node.path("attachments").forEach(attachment -> attachment.path("versions").forEach(version -> store.addAttachment(page,
                attachment.path("fileName").asText(), attachment.path("mediaType").asText(),
                version.path("data").asText().getBytes(StandardCharsets.UTF_8), version.path("comment").asText(null),
                version.path("author").asText(null), date(version))));
    }

    private static Date date(JsonNode node) {
        return Date.from(Instant.parse(node.path("date").asText()));
    }

    private void startSpring(String baseUrl) {
        MacroManager macroManager = new MacroManager();
        List<Object> services = new ArrayList<>(store.services());
        services.addAll(List.of(new PluginAccessor(), new BandanaManager(), new EventPublisher(), macroManager,
                new XhtmlContent(macroManager), new PageBuilderService(), new I18nResolver(), new LocaleResolver(),
                new TransactionTemplate(), new ApplicationProperties(baseUrl), new AccessModeService(),
                new VelocityHelperService(), new ClassModuleFactory(this::beanOrNew), new HostContainer() {
                    @Override
                    public <T> T create(Class<T> moduleClass) {
                        return context.getAutowireCapableBeanFactory().createBean(moduleClass);
                    }
                }));
        for (int i = 0; i < services.size(); i++) {
            context.getBeanFactory().registerSingleton("standin" + i, services.get(i));
        }
        context.scan("com.k15t");
        context.refresh();
        ComponentLocator.setLookup(context::getBean);
    }

    /**
     * The one bean of the type, else a new object made with the beans.
     */
    private <T> T beanOrNew(Class<T> type) {
        return context.getBeanProvider(type).getIfUnique(() -> context.getAutowireCapableBeanFactory().createBean(type));
    }

    /**
     * The module elements of a type from a {@code @ModuleType} factory become enabled descriptors; besides those:
     * i18n resources, xhtml-macro, rest, xwork and the download resources of web-resource modules.
     */
    private void readPluginDescriptor(URL url) throws IOException {
        Element root;
        try (InputStream in = url.openStream()) {
            root = Jsoup.parse(in, "UTF-8", "", Parser.xmlParser()).selectFirst("atlassian-plugin");
        }
        Plugin plugin = new Plugin(root.attr("key"), root.attr("name"));
        PluginAccessor pluginAccessor = context.getBean(PluginAccessor.class);
        pluginAccessor.addPlugin(plugin);
        Collection<Object> moduleTypes = context.getBeansWithAnnotation(ModuleType.class).values();
        for (Element module : root.children()) {
            String type = module.tagName();
            if (type.equals("resource") && module.attr("type").equals("i18n")) {
                Properties texts = new Properties();
                // Only the base properties file of the i18n resource is read, so every locale gets
                // the same texts, whereas Confluence also loads the locale-suffixed files of the
                // bundle and picks texts by the user's locale.
                try (InputStream in = resource(module.attr("location").replace('.', '/') + ".properties").openStream()) {
                    texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                context.getBean(I18nResolver.class).addTexts(texts);
            } else if (type.equals("xhtml-macro")) {
                context.getBean(MacroManager.class).registerMacro(module.attr("name"),
                        (Macro) beanOrNew(loadClass(module.attr("class"))));
            } else if (type.equals("rest")) {
                serveRest(module);
            } else if (type.equals("xwork")) {
                for (Element action : module.select("package > action")) {
                    serveAction(action.parent().attr("namespace") + "/" + action.attr("name") + ".action", action);
                }
            } else if (type.equals("web-resource")) {
                for (Element resource : module.select("resource[type=download]")) {
                    downloads.put(plugin.getKey() + ":" + module.attr("key") + "/" + resource.attr("name"), resource.attr("location"));
                }
            } else {
                for (Object factory : moduleTypes) {
                    if (factory instanceof ListableModuleDescriptorFactory && ((ListableModuleDescriptorFactory) factory).hasModuleDescriptor(type)) {
                        ModuleDescriptor<?> descriptor = ((ListableModuleDescriptorFactory) factory).getModuleDescriptor(type);
                        descriptor.init(plugin, module.attr("key"), module.attr("class"), params(module));
                        pluginAccessor.addModuleDescriptor(descriptor);
                    }
                }
            }
        }
    }

    private static Map<String, String> params(Element module) {
        Map<String, String> params = new HashMap<>();
        for (Element param : module.getElementsByTag("param")) {
            params.put(param.attr("name"), param.hasAttr("value") ? param.attr("value") : param.text());
        }
        return params;
    }

    private static URL resource(String location) {
        return Thread.currentThread().getContextClassLoader().getResource(location.startsWith("/") ? location.substring(1) : location);
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The resources and providers of the module's packages, under /rest/{path}/{version}; their {@code @Inject}
     * fields are filled from the Spring beans.
     */
    private void serveRest(Element module) {
        ResourceConfig config = new ResourceConfig().register(JacksonFeature.class).register(new AbstractBinder() {
            @Override
            protected void configure() {
                bind(context).to(ApplicationContext.class);
                bind(SpringResolver.class).to(JustInTimeInjectionResolver.class);
            }
        });
        module.getElementsByTag("package").forEach(pkg -> config.packages(pkg.text()));
        // Only the module's stated version is mounted, with no "latest" path and no sign-in check.
        // Atlassian REST modules also answer under /rest/{path}/latest and refuse anonymous calls
        // to resources not marked as allowing anonymous access.
        handler.addServlet(new ServletHolder(new ServletContainer(config)),
                "/rest" + module.attr("path") + "/" + module.attr("version") + "/*");
    }

    /**
     * Finds a Spring bean for an injection point that nothing else fills.
     */
    public static class SpringResolver implements JustInTimeInjectionResolver {

        @Inject
        private ServiceLocator locator;
        @Inject
        private ApplicationContext context;

        @Override
        public boolean justInTimeResolution(Injectee injectee) {
            Type type = injectee.getRequiredType();
            Object bean = type instanceof Class ? context.getBeanProvider((Class<?>) type).getIfUnique() : null;
            if (bean != null) {
                ServiceLocatorUtilities.addOneConstant(locator, bean, null, type);
            }
            return bean != null;
        }
    }

    /**
     * Makes the action per request with the host's components (by type), sets its params and the request
     * parameters it has setters for (so a space action gets its "key"), and runs its method: "success" shows the
     * action's page, any other result a 403 page.
     */
    private void serveAction(String path, Element action) {
        Class<?> actionClass = loadClass(action.attr("class"));
        String method = action.hasAttr("method") ? action.attr("method") : "execute";
        // Only GET is handled here, so a POST gets HttpServlet's default 405 answer, whereas
        // Confluence also runs xwork actions on POST.
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                Object instance = context.getAutowireCapableBeanFactory().autowire(actionClass, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
                BeanWrapperImpl properties = new BeanWrapperImpl(instance);
                request.getParameterMap().forEach((name, values) -> {
                    if (properties.isWritableProperty(name)) {
                        properties.setPropertyValue(name, values[0]);
                    }
                });
                params(action).forEach(properties::setPropertyValue);
                String result;
                try {
                    result = (String) actionClass.getMethod(method).invoke(instance);
                } catch (ReflectiveOperationException e) {
                    throw new ServletException(e);
                }
                response.setContentType("text/html;charset=UTF-8");
                // Confluence instead renders the view that the action's xwork result element names
                // for the returned result. Here the result elements are ignored: "success" writes
                // the iframe page and every other result becomes the fixed 403 page.
                if ("success".equals(result)) {
                    response.getWriter().write(((ConfluenceIframeAppAction) instance).getPage());
                } else {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    response.getWriter().write("<!DOCTYPE html>\n<html><body><h1>Not permitted</h1><p>You may not open this page.</p></body></html>\n");
                }
            }
        }), path);
    }

    /**
     * Serves /download/resources/{plugin key}:{module key}/{name} from the classpath.
     */
    private static class DownloadServlet extends HttpServlet {

        private final Map<String, String> downloads;

        DownloadServlet(Map<String, String> downloads) {
            this.downloads = downloads;
        }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String location = downloads.get(request.getPathInfo().substring(1));
            if (location == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            response.setContentType(getServletContext().getMimeType(location));
            try (InputStream in = resource(location).openStream()) {
                in.transferTo(response.getOutputStream());
            }
        }
    }

    /**
     * Sign-in stand-in: the user named by HTTP Basic or os_username (no password check) is the request's user;
     * without one (or with an unknown name) the request is anonymous.
     */
    private static class UserFilter implements Filter {

        private final ContentStore store;

        UserFilter(ContentStore store) {
            this.store = store;
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            String name = request.getParameter("os_username");
            String authorization = ((HttpServletRequest) request).getHeader("Authorization");
            if (name == null && authorization != null && authorization.startsWith("Basic ")) {
                name = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
            }
            ConfluenceUser user = name != null ? store.getUserByName(name) : null;
            AuthenticatedUserThreadLocal.set(user);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.reset();
            }
        }

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void destroy() {
        }
    }
}
