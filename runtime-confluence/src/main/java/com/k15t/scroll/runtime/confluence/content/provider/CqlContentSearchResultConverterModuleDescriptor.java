/*
 * Plugin module descriptor for CQL search result converters. getModule has the module factory
 * create the configured class, while the cached 'weight' parameter and heavier-first ordering come
 * from WeightedModuleDescriptor.
 */
package com.k15t.scroll.runtime.confluence.content.provider;

import com.atlassian.plugin.module.ModuleFactory;
import com.k15t.scroll.runtime.confluence.WeightedModuleDescriptor;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;

public class CqlContentSearchResultConverterModuleDescriptor
        extends WeightedModuleDescriptor<CqlContentSearchResultConverter, CqlContentSearchResultConverterModuleDescriptor> {

    public CqlContentSearchResultConverterModuleDescriptor(ModuleFactory moduleFactory) {
        super(moduleFactory);
    }

    @Override
    public CqlContentSearchResultConverter getModule() {
        return moduleFactory.createModule(moduleClassName, this);
    }
}
