package com.k15t.scroll.runtime.confluence.api.settings;

/**
 * Settings that plug-ins declare through a {@link PluginSettingsProvider}, stored per plug-in, globally or per
 * space as the setting's scope says.
 */
public interface PluginSettings {

    /**
     * @return the global value of the setting, its default if unset
     */
    <T> T get(String pluginKey, PluginSettingDef<T> pluginSettingDef);

    /**
     * @param spaceKey the space, null for the global value
     * @return the value, its default if unset, or null if the scope does not match
     */
    <T> T get(String pluginKey, PluginSettingDef<T> pluginSettingDef, String spaceKey);

    void set(String pluginKey, PluginSettingDef pluginSettingDef, Object value);

    /**
     * @param spaceKey the space, null for the global value; ignored if the scope does not match
     */
    void set(String pluginKey, PluginSettingDef pluginSettingDef, Object value, String spaceKey);

}
