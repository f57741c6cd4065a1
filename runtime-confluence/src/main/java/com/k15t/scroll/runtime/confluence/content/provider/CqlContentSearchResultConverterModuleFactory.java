/*
 * Registered as a listable module descriptor factory, this makes the plugin system turn each
 * scroll-cql-content-search-result-converter module element into a
 * CqlContentSearchResultConverterModuleDescriptor instantiated through the host container.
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
public class CqlContentSearchResultConverterModuleFactory
        extends SingleModuleDescriptorFactory<CqlContentSearchResultConverterModuleDescriptor> {

    @Autowired
    public CqlContentSearchResultConverterModuleFactory(HostContainer hostContainer) {
        // Plugin descriptors declare converter modules under this element name, so changing the
        // string stops them from being recognised.
        super(hostContainer, "scroll-cql-content-search-result-converter", CqlContentSearchResultConverterModuleDescriptor.class);
    }
}
