/*
 * Declares the Confluence, SAL, web-resource, Scroll runtime and Comala Workflows services that
 * this plugin takes from outside its own bundle, with one private field per service and each field
 * marked @ComponentImport. Atlassian Spring Scanner reads these annotations and generates OSGi
 * service imports for the field types. Those services then become beans that other classes can
 * inject, such as the @Autowired fields of the repository page and the content transformer.
 * Removing a field here drops the import of that service type.
 */
package com.k15t.scroll.integration.comalaworkflows;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.score.ScoreFunctionFactory;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.template.LinkedTemplateManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;

/**
 * The class has no constructor and no methods; its whole role lies in the annotated field types.
 */
public class ComponentImporter {

    /**
     * The fields from here through the XhtmlContent field are Confluence core services:
     * persistence, attachments, search, labels, macros, pages, permissions, spaces and users.
     */
    @ComponentImport
    private AnyTypeDao anyTypeDao;

    @ComponentImport
    private AttachmentManager attachmentManager;

    @ComponentImport
    private CQLSearchService cqlSearchService;

    @ComponentImport
    private ConfluenceUserDao confluenceUserDao;

    @ComponentImport
    private ContentPropertyManager contentPropertyManager;

    @ComponentImport
    private LabelManager labelManager;

    @ComponentImport
    private MacroManager macroManager;

    @ComponentImport
    private PageBuilderService pageBuilderService;

    @ComponentImport
    private PageManager pageManager;

    @ComponentImport
    private PermissionManager permissionManager;

    @ComponentImport
    private ScoreFunctionFactory scoreFunctionFactory;

    @ComponentImport
    private SearchManager searchManager;

    @ComponentImport
    private SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;

    @ComponentImport
    private SpaceManager spaceManager;

    @ComponentImport
    private UserAccessor userAccessor;

    @ComponentImport
    private XhtmlContent xhtmlContent;

    /**
     * These are Scroll runtime services, judging by their packages.
     */
    @ComponentImport
    private ContentTransformationContextService contentTransformationContextService;

    @ComponentImport
    private RepositoryManager repositoryManager;

    /**
     * These are SAL services; ApplicationProperties supplies the canonical base URL that the
     * repository page uses to build its links.
     */
    @ComponentImport
    private ApplicationProperties applicationProperties;

    @ComponentImport
    private I18nResolver i18nResolver;

    /**
     * These are Comala Workflows services: the placeholders read workflow states through
     * StateService, and the content transformer fetches header and footer HTML through
     * WorkflowService.
     */
    @ComponentImport
    private WorkflowService workflowService;

    @ComponentImport
    private LinkedTemplateManager linkedTemplateManager;

    @ComponentImport
    private StateService stateService;

}
