/*
 * Resolves a repository, or the list of properties a repository accepts, by asking each enabled
 * repository factory module in turn and taking the first non-null answer. The order of asking is
 * the natural sort order of the factory module descriptors. Each lookup fetches the enabled
 * descriptors from the plugin accessor again and sorts a fresh copy, so no ordering is kept
 * between calls. getRegisteredFactories returns that same sorted list and logs it at debug level
 * for diagnostics.
 */
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.confluence.content.provider.RepositoryFactoryModuleDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of a module have the {@link RepositoryFactoryModuleDescriptor} and will manages them. It will then try to read
 * the content using the order in which the factories are sorted.
 */
@ExportAsService
@Component
public class DefaultRepositoryManager implements RepositoryManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultRepositoryManager.class);
    /**
     * Source of the enabled factory descriptors; it is queried on every lookup.
     */
    @Autowired
    private PluginAccessor pluginAccessor;

    @Override
    public Repository getRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException {
        // The first factory that returns a non-null repository wins and later factories are not
        // asked. For example, with descriptors sorted as [A, B], if A returns null and B returns a
        // repository, B's repository is returned.
        for (RepositoryFactoryModuleDescriptor md : listModuleFactoryDescriptors()) {
            Repository repository = md.getModule().createRepository(repositoryKey, properties);
            if (repository != null) {
                return repository;
            }
        }
        // Null when no enabled factory recognises the key, or when no factory is enabled at all,
        // so callers must check for null.
        return null;
    }

    @Override
    public List<RepositoryProperty> getAvailableProperties(String repositoryKey) {
        // Same first-answer rule as getRepository. An empty list from a factory is non-null, so it
        // counts as an answer and stops the search.
        for (RepositoryFactoryModuleDescriptor md : listModuleFactoryDescriptors()) {
            List<RepositoryProperty> properties = md.getModule().getAvailableProperties(repositoryKey);
            if (properties != null) {
                return properties;
            }
        }
        // Returns an empty list, not null, when no factory answers.
        return Collections.emptyList();
    }

    /**
     * Lists the enabled repository factory module descriptors in their sort order.
     *
     * @return sorted list of enabled repository factory module descriptors.
     */
    private List<RepositoryFactoryModuleDescriptor> listModuleFactoryDescriptors() {
        // The descriptors are copied into a new ArrayList so that the in-place sort below works on
        // a mutable list and leaves the accessor's own collection untouched.
        List<RepositoryFactoryModuleDescriptor> moduleDescriptors =
                new ArrayList<>(this.pluginAccessor.getEnabledModuleDescriptorsByClass(RepositoryFactoryModuleDescriptor.class));
        // The descriptors' natural ordering decides which factory is asked first in both lookup
        // methods.
        Collections.sort(moduleDescriptors);
        return moduleDescriptors;
    }

    /**
     * This method is public but not part of RepositoryManager, so callers must depend on this
     * concrete class to use it.
     */
    public List<RepositoryFactoryModuleDescriptor> getRegisteredFactories() {
        List<RepositoryFactoryModuleDescriptor> factories = listModuleFactoryDescriptors();
        logger.debug("Currently registered factories: {}", factories);
        return factories;
    }

}
