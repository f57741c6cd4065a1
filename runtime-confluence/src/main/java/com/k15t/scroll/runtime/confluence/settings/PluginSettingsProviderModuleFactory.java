/*
 * Registers scroll-plugin-settings-provider as a module type. For each such element in a plug-in's
 * descriptor, this factory builds a PluginSettingsProviderModuleDescriptor, and that descriptor
 * hands out the plug-in's PluginSettingsProvider.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.plugin.hostcontainer.HostContainer;
import com.atlassian.plugin.osgi.external.ListableModuleDescriptorFactory;
import com.atlassian.plugin.osgi.external.SingleModuleDescriptorFactory;
import com.atlassian.plugin.spring.scanner.annotation.export.ModuleType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Exported as a module type so plugins can declare scroll-plugin-settings-provider elements.
 */
@ModuleType(ListableModuleDescriptorFactory.class)
@Component
public class PluginSettingsProviderModuleFactory extends SingleModuleDescriptorFactory<PluginSettingsProviderModuleDescriptor> {

  @Autowired
  public PluginSettingsProviderModuleFactory(HostContainer hostContainer) {
    // The host container creates the descriptor instances, and plug-ins must use exactly this
    // element name in their descriptors.
    super(hostContainer, "scroll-plugin-settings-provider", PluginSettingsProviderModuleDescriptor.class);
  }
}
