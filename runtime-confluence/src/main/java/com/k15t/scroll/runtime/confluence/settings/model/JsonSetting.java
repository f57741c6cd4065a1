/*
 * Carries one setting to the REST client as plain fields: the key, the current and default values,
 * the type and description as strings, and the options to choose from. The values are typed Object
 * so that the storage class of any SettingType fits.
 */
package com.k15t.scroll.runtime.confluence.settings.model;

import java.util.List;

/**
 * One setting with its current value, as the settings REST resource sends it.
 */
public class JsonSetting {

  private final String key;
  private final Object value;
  private final Object defaultValue;
  private final String type;
  private final String description;
  private final List<?> options;

  public JsonSetting(String key, Object value, Object defaultValue, String type, String description, List<?> options) {
    this.key = key;
    this.value = value;
    this.defaultValue = defaultValue;
    this.type = type;
    this.description = description;
    this.options = options;
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public String getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public List<?> getOptions() {
    return options;
  }
}
