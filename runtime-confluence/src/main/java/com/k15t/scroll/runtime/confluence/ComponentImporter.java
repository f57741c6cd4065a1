/*
 * Declares, as annotated fields only, the host services the plugin wants available. Atlassian
 * Spring Scanner reads each @ComponentImport at build time and imports the matching OSGi service
 * into the plugin's Spring context, so other beans can inject it. The class has no logic of its
 * own, and its declarations are its whole effect.
 */
package com.k15t.scroll.runtime.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.XMLEventFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactoryProvider;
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
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;

/**
 * Imports all supported platform components that might be used by scroll.
 */
public class ComponentImporter {

    /**
     * The declared type of each field selects which host service is imported. Removing a line here
     * can leave other beans that inject that type without a match when the plugin context starts.
     */
    @ComponentImport private AccessModeService accessModeService;
    @ComponentImport private AnyTypeDao anyTypeDao;
    @ComponentImport private AttachmentManager attachmentManager;
    @ComponentImport private BandanaManager bandanaManager;
    @ComponentImport private BootstrapManager bootstrapManager;
    @ComponentImport private ConfluenceUserDao confluenceUserDao;
    @ComponentImport private ContentPropertyManager contentPropertyManager;
    @ComponentImport private EventPublisher eventPublisher;
    @ComponentImport private LabelManager labelManager;
    @ComponentImport private MacroManager macroManager;
    /**
     * ModuleFactory is the type that WeightedModuleDescriptor and its subclasses take in their
     * constructors. Keeping the import ensures one can be supplied when those descriptors are
     * created.
     */
    @ComponentImport private ModuleFactory moduleFactory;
    @ComponentImport private PageManager pageManager;
    @ComponentImport private PermissionManager permissionManager;
    @ComponentImport private PersonalInformationManager personalInformationManager;
    @ComponentImport private PluginAccessor pluginAccessor;
    @ComponentImport private ScoreFunctionFactory scoreFunctionFactory;
    @ComponentImport private SearchManager searchManager;
    @ComponentImport private SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory;
    @ComponentImport private SpaceManager spaceManager;
    @ComponentImport private UserAccessor userAccessor;
    @ComponentImport private XhtmlContent xhtmlContent;
    /**
     * The three XML imports come from Confluence's XHTML rendering package rather than from a
     * plain StAX provider, so they match the factories the host itself uses.
     */
    @ComponentImport private XmlEventReaderFactory xmlEventReaderFactory;
    @ComponentImport private XmlOutputFactoryProvider xmlOutputFactoryProvider;
    @ComponentImport private XMLEventFactoryProvider xmlEventFactoryProvider;
    /**
     * PageBuilderService comes from the web-resource API and CQLSearchService from the Confluence
     * REST service API. Both are imported alongside the internal managers above.
     */
    @ComponentImport private PageBuilderService pageBuilderService;
    @ComponentImport private CQLSearchService cqlSearchService;
    /**
     * From here to the end, every type is a SAL interface, judging by its com.atlassian.sal.api
     * package in the imports.
     */
    @ComponentImport private ApplicationProperties applicationProperties;
    @ComponentImport private I18nResolver i18nResolver;
    @ComponentImport private LocaleResolver localeResolver;
    /**
     * TransactionTemplate.execute runs a callback within a transaction managed by the host.
     */
    @ComponentImport private TransactionTemplate transactionTemplate;
    @ComponentImport private UserManager userManager;
    @ComponentImport private LoginUriProvider loginUriProvider;

}
