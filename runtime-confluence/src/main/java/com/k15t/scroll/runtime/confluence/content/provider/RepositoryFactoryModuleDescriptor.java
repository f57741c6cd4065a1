/*
 * Descriptor for repository factory modules. getModule creates them through the module factory
 * from the configured class, and the parsing of the 'weight' parameter and heavier-first ordering
 * are inherited from WeightedModuleDescriptor.
 */
package com.k15t.scroll.runtime.confluence.content.provider;

import com.atlassian.plugin.module.ModuleFactory;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.confluence.WeightedModuleDescriptor;

public class RepositoryFactoryModuleDescriptor extends WeightedModuleDescriptor<RepositoryFactory, RepositoryFactoryModuleDescriptor> {

    public RepositoryFactoryModuleDescriptor(ModuleFactory moduleFactory) {
        super(moduleFactory);
    }

    @Override
    public RepositoryFactory getModule() {
        return moduleFactory.createModule(moduleClassName, this);
    }
}
