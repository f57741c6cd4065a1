package com.k15t.scroll.runtime.confluence.api.settings;

import java.util.Set;

/**
 * Declares the settings of a plug-in; registered as a scroll-plugin-settings-provider module.
 */
public interface PluginSettingsProvider {

    Set<PluginSettingDef> getAvailablePluginSettings();

}
