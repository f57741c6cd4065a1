/*
 * Tests repositories made by the factory inside a Spring context. The context holds the content
 * store's services and a few platform objects as singletons, plus the beans scanned from the
 * repository package. One test maps values of the enforce-latest-content-revisions property to the
 * revision returned for an older version, one checks the error for an unknown space, and one walks
 * next, previous and ancestors across a small page tree.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.confluence.content.transform.DefaultContentTransformationContextService;
import standin.ContentStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Repositories made by the factory in a Spring context over the content store: the enforcement flag and page
 * navigation.
 */
class SimpleConfluenceRepositoryFactoryTest {

    /**
     * These fields are static and shared because setUp runs once for all tests, and the tests only
     * read from them.
     */
    private static final ContentStore STORE = new ContentStore();
    private static SimpleConfluenceRepositoryFactory factory;
    private static Page root;
    /**
     * Twice is a page with two versions, and its first version drives the revision tests.
     */
    private static Page twice;

    @BeforeAll
    static void setUp() {
        STORE.addSpace("DOC", "Documentation", "<p>Docs</p>");
        // R > (A > (A1, A2 > A2a), B), and a second top-level page R2
        root = STORE.addPage("DOC", null, 0, "R", false, false);
        Page a = STORE.addPage("DOC", root, 0, "A", false, false);
        STORE.addPage("DOC", a, 0, "A1", false, false);
        STORE.addPage("DOC", STORE.addPage("DOC", a, 1, "A2", false, false), 0, "A2a", false, false);
        STORE.addPage("DOC", root, 1, "B", false, false);
        STORE.addPage("DOC", null, 1, "R2", false, false);
        twice = STORE.addPage("DOC", null, 2, "Twice", false, false);
        // The two versions have bodies 1 and 2; revisionOfFirstVersion looks up version 1 by its
        // own id.
        STORE.addVersion(twice, "<p>1</p>", null, null, new Date());
        STORE.addVersion(twice, "<p>2</p>", null, null, new Date());

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        List<Object> services = new ArrayList<>(STORE.services());
        services.addAll(List.of(new ApplicationProperties("http://localhost"), new PageBuilderService(), new XhtmlContent(new MacroManager())));
        // Each service is registered as a singleton named service0, service1 and so on, so the
        // scanned beans can autowire them by type.
        for (int i = 0; i < services.size(); i++) {
            context.getBeanFactory().registerSingleton("service" + i, services.get(i));
        }
        // The context service is registered explicitly because its package lies outside the
        // scanned one.
        context.register(DefaultContentTransformationContextService.class);
        context.scan("com.k15t.scroll.repository.confluence");
        context.refresh();
        factory = context.getBean(SimpleConfluenceRepositoryFactory.class);
    }

    /**
     * Fetches content by the id of the first version through a repository made with the given
     * properties. The revision shows whether the latest version was returned instead.
     */
    private static String revisionOfFirstVersion(Map<String, Object> properties) {
        String firstVersionId = STORE.getPageByVersion(twice, 1).getIdAsString();
        return factory.createRepository("DOC", properties).getContent(firstVersionId).getRevision();
    }

    @Test
    void latestRevisionsAreEnforcedByFlagValue() {
        // Values read as on include the upper-case TRUE as well as yes, on and Boolean.TRUE; with
        // any of them, the first version's id resolves to revision 2.
        for (Object on : List.of("true", "TRUE", "yes", "on", Boolean.TRUE)) {
            assertEquals("2", revisionOfFirstVersion(Map.of("enforce-latest-content-revisions", on)), on.toString());
        }
        for (Object off : List.of("false", "no", "off", Boolean.FALSE)) {
            assertEquals("1", revisionOfFirstVersion(Map.of("enforce-latest-content-revisions", off)), off.toString());
        }
        // A missing key and a null property map both behave like off.
        assertEquals("1", revisionOfFirstVersion(Collections.emptyMap()));
        assertEquals("1", revisionOfFirstVersion(null));
    }

    @Test
    void unknownSpaceIsRefused() {
        // A space key the store does not have makes creation fail, and the message quotes the key.
        RepositoryException e = assertThrows(RepositoryException.class, () -> factory.createRepository("NOPE", new HashMap<>()));
        assertEquals("Space with key 'NOPE' does not exist.", e.getMessage());
    }

    @Test
    void pagesAreWalkedInPreOrderWithinOneTopLevelTree() {
        Repository repository = factory.createRepository("DOC", null);
        List<String> forward = new ArrayList<>();
        Content page = repository.getContent(root.getIdAsString());
        // getNext walks depth first, children before siblings, and stops at the end of R's tree
        // instead of moving on to R2.
        while ((page = page.getNext()) != null) {
            forward.add(page.getTitle());
        }
        assertEquals(List.of("A", "A1", "A2", "A2a", "B"), forward);

        List<String> backward = new ArrayList<>();
        page = repository.getPage("B");
        // Going back from B leads to the deepest last descendant of its previous sibling, A2a, and
        // then up the tree to R.
        while ((page = page.getPrevious()) != null) {
            backward.add(page.getTitle());
        }
        assertEquals(List.of("A2a", "A2", "A1", "A", "R"), backward);

        // R2 has no children and no neighbours in the navigation, even though R and Twice are
        // top-level pages beside it.
        assertNull(repository.getPage("R2").getPrevious());
        assertNull(repository.getPage("R2").getNext());
        // Ancestors are listed from the root down, so A1's ancestors are R and then A.
        assertEquals(List.of("R", "A"), repository.getPage("A1").getAncestors().stream().map(Content::getTitle).toList());
    }

}
