package com.k15t.scroll.runtime.confluence.api.settings;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The definition of one plug-in setting.
 *
 * @param <T> type of the setting's values
 */
public class PluginSettingDef<T> {

    /**
     * Where a setting is stored: once for the site, or per space.
     */
    public enum Scope {
        GLOBAL,
        SPACE
    }

    /**
     * The kinds of values, each with the class it is stored as.
     */
    public enum SettingType {
        STRING(String.class),
        BOOLEAN(Boolean.class),
        LIST(List.class),
        MAP(Map.class),
        PROPERTIES(Properties.class);

        private final Class<?> storageClass;

        SettingType(Class<?> storageClass) {
            this.storageClass = storageClass;
        }

        public Class<?> getStorageClass() {
            return storageClass;
        }
    }

    private final String key;
    private final SettingType settingType;
    private final T defaultValue;
    private final Scope scope;
    private final String descriptionI18nKey;
    private final List<T> options;

    /**
     * @param options the values to choose from, or null for a free value
     */
    public PluginSettingDef(String key, SettingType settingType, T defaultValue, Scope scope, String descriptionI18nKey, List<T> options) {
        this.key = key;
        this.settingType = settingType;
        this.defaultValue = defaultValue;
        this.scope = scope;
        this.descriptionI18nKey = descriptionI18nKey;
        this.options = options;
    }

    public String getKey() {
        return key;
    }

    public SettingType getSettingType() {
        return settingType;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public Scope getScope() {
        return scope;
    }

    public String getdescriptionI18nKey() {
        return descriptionI18nKey;
    }

    public List<T> getOptions() {
        return options;
    }

}
