/*
 * Plug-in module descriptor whose module is a PluginSettingsProvider: getModule has the module
 * factory build it from the module class named in the descriptor.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingsProvider;

/**
 * A plug-in's declaration of its settings: the module is its {@link PluginSettingsProvider}.
 */
public class PluginSettingsProviderModuleDescriptor extends AbstractModuleDescriptor<PluginSettingsProvider> {

  public PluginSettingsProviderModuleDescriptor(ModuleFactory moduleFactory) {
    super(moduleFactory);
  }

  @Override
  public PluginSettingsProvider getModule() {
    // Nothing is cached here, so each call goes to the factory again.
    return moduleFactory.createModule(moduleClassName, this);
  }
}
