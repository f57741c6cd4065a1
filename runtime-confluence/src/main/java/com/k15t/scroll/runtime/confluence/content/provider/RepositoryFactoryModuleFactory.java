/*
 * Maps each scroll-content-repository-factory module element in a plugin descriptor to a
 * RepositoryFactoryModuleDescriptor, created through the host container. @ModuleType exports this
 * factory as a ListableModuleDescriptorFactory so the plugin system can find and use it.
 */
package com.k15t.scroll.runtime.confluence.content.provider;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ModuleType(ListableModuleDescriptorFactory.class)
@Component
public class RepositoryFactoryModuleFactory extends SingleModuleDescriptorFactory<RepositoryFactoryModuleDescriptor> {

    @Autowired
    public RepositoryFactoryModuleFactory(HostContainer hostContainer) {
        super(hostContainer, "scroll-content-repository-factory", RepositoryFactoryModuleDescriptor.class);
    }
}
