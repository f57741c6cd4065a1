package com.k15t.scroll.runtime.confluence.api.settings;

/**
 * Published when a plug-in setting is set or reset to its default.
 */
public class PluginSettingChangedEvent {

    public enum EventType {
        UPDATE_VALUE,
        SET_TO_DEFAULT_VALUE
    }

    private final String spaceKey;
    private final EventType eventType;
    private final String settingsKey;
    private final PluginSettingDef.Scope scope;

    /**
     * @param spaceKey    the space, null for a global setting
     * @param settingsKey the stored key: plug-in key and setting key, joined by ":"
     */
    public PluginSettingChangedEvent(String spaceKey, EventType eventType, String settingsKey, PluginSettingDef.Scope scope) {
        this.spaceKey = spaceKey;
        this.eventType = eventType;
        this.settingsKey = settingsKey;
        this.scope = scope;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getSettingsKey() {
        return settingsKey;
    }

    public PluginSettingDef.Scope getScope() {
        return scope;
    }

}
