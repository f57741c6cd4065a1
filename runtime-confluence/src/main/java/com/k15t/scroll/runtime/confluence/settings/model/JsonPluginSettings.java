/*
 * Carries one plug-in's display name and key with the list of its settings, in the form the REST
 * resource sends.
 */
package com.k15t.scroll.runtime.confluence.settings.model;

import java.util.List;

/**
 * The settings of one plug-in, as the settings REST resource sends them.
 */
public class JsonPluginSettings {

  private final String name;
  private final String pluginKey;
  private final List<JsonSetting> settings;

  public JsonPluginSettings(String name, String pluginKey, List<JsonSetting> settings) {
    this.name = name;
    this.pluginKey = pluginKey;
    // The list is kept as given, not copied, so later changes to it show through getSettings.
    this.settings = settings;
  }

  public String getName() {
    return name;
  }

  public String getPluginKey() {
    return pluginKey;
  }

  public List<JsonSetting> getSettings() {
    return settings;
  }
}
