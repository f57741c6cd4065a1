package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingChangedEvent;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides the plugin settings.
 */
@ExportAsService
@Component
public class DefaultPluginSettings implements PluginSettings {

  /**
   * Values of these storage classes are stored in Bandana as they are. Boolean is stored as a
   * String, and any other class is rejected.
   */
  private static final Set<Class> SUPPORTED_TYPES = new HashSet<>(Arrays.asList(
      Properties.class,
      Map.class,
      List.class,
      String.class
  ));

  @Autowired
  private PluginAccessor pluginAccessor;
  @Autowired
  private BandanaManager bandanaManager;
  @Autowired
  private EventPublisher eventPublisher;

  /**
   * Get a list of all plugins registered for using Scroll Plugin Settings.
   */
  List<String> getRegisteredPlugins() {
    // A set, because a plugin may declare several provider modules. The order of the result is not
    // defined.
    Set<String> result = new HashSet<>();

    for (PluginSettingsProviderModuleDescriptor md : listProviders()) {
      result.add(md.getPluginKey());
    }

    return new ArrayList<>(result);
  }

  private List<PluginSettingsProviderModuleDescriptor> listProviders() {
    // Only enabled provider modules are listed.
    return new ArrayList<>(pluginAccessor.getEnabledModuleDescriptorsByClass(PluginSettingsProviderModuleDescriptor.class));
  }

  /**
   * List all settings for a specific plugin
   *
   * @param pluginKey key of the plugin
   * @param spaceKey  key of the space, if null only global settings will be returned
   */
  List<PluginSettingDef> getAvailablePluginSettings(String pluginKey, String spaceKey) {
    List<PluginSettingDef> result = new ArrayList<>();

    for (PluginSettingsProviderModuleDescriptor md : listProviders(pluginKey)) {
      Set<PluginSettingDef> allSettings = md.getModule().getAvailablePluginSettings();
      for (PluginSettingDef pluginSetting : allSettings) {
        // Null setting definitions are skipped.
        if (pluginSetting != null) {
          if (isInRightScope(pluginSetting, spaceKey)) {
            result.add(pluginSetting);
          }
        }
      }
    }
    return result;
  }

  private List<PluginSettingsProviderModuleDescriptor> listProviders(String pluginKey) {
    List<PluginSettingsProviderModuleDescriptor> result = new ArrayList<>();

    for (PluginSettingsProviderModuleDescriptor md : listProviders()) {
      // Null-safe comparison: a null pluginKey matches only descriptors whose plugin key is null.
      if (StringUtils.equals(pluginKey, md.getPluginKey())) {
        result.add(md);
      }
    }

    return result;
  }

  /**
   * Get a specific setting.
   */
  @Override
  public <T> T get(String pluginKey, PluginSettingDef<T> pluginSettingDef) {
    return get(pluginKey, pluginSettingDef, null);
  }

  /**
   * Get a specific setting.
   *
   * @param pluginKey        key of the plugin to get the setting for
   * @param pluginSettingDef the instance of the setting; see {@link PluginSettingDef}
   * @param spaceKey         the key of the space, null if global, only will returned if the scope matches
   * @param <T>              the return type of the setting
   * @return the current value of the setting, its default value if unset, or null if the scope does not match
   */
  @Override
  public <T> T get(String pluginKey, PluginSettingDef<T> pluginSettingDef, String spaceKey) {
    if (!isInRightScope(pluginSettingDef, spaceKey)) {
      return null;
    }

    // Uses the same context and key construction as set, so reads find what set wrote.
    T value = (T) bandanaManager.getValue(new ConfluenceBandanaContext(spaceKey), createKey(pluginKey, pluginSettingDef), false);

    // An unset value yields the default, which is returned without deserialization.
    return value != null ? deserialize(value, pluginSettingDef) : pluginSettingDef.getDefaultValue();
  }


  /**
   * GLOBAL settings need a null spaceKey and SPACE settings need a non-null one. Other scopes pass
   * either way.
   */
  private boolean isInRightScope(PluginSettingDef pluginSettingDef, String spaceKey) {
    return (!pluginSettingDef.getScope().equals(PluginSettingDef.Scope.GLOBAL) || spaceKey == null) &&
            (!pluginSettingDef.getScope().equals(PluginSettingDef.Scope.SPACE) || spaceKey != null);
  }

  private String createKey(String pluginKey, PluginSettingDef pluginSettingDef) {
    // For example, plugin "myPlugin" and setting "myKey" give "myPlugin:myKey".
    return pluginKey + ":" + pluginSettingDef.getKey();
  }

  private <T> T deserialize(T value, PluginSettingDef setting) {
    if (SUPPORTED_TYPES.contains(setting.getSettingType().getStorageClass())) {
      return value;
    } else if (Boolean.class.equals(setting.getSettingType().getStorageClass())) {
      // Booleans are stored as strings. Any text other than "true", ignoring case, reads back as
      // false.
      return (T) Boolean.valueOf((String) value);
    } else {
      throw new IllegalArgumentException("Unsupported type: '" + setting.getSettingType().getStorageClass().getCanonicalName() + "'");
    }
  }

  /**
   * Set a specific global setting
   *
   * @param pluginKey        plugin key of the plugin including the setting
   * @param pluginSettingDef setting def
   * @param value            the value
   */
  @Override
  public void set(String pluginKey, PluginSettingDef pluginSettingDef, Object value) {
    set(pluginKey, pluginSettingDef, value, null);
  }

  /**
   * Set a specific setting
   *
   * @param pluginKey        plugin key of the plugin including the setting
   * @param pluginSettingDef setting def
   * @param value            the value
   * @param spaceKey         the key of the space, null if global, only will be set if the scope matches
   */
  @Override
  public void set(String pluginKey, PluginSettingDef pluginSettingDef, Object value, String spaceKey) {
    // Writes outside the setting's scope are ignored silently, and no event is published.
    if (!isInRightScope(pluginSettingDef, spaceKey)) {
      return;
    }

    String settingsKey = createKey(pluginKey, pluginSettingDef);

    PluginSettingChangedEvent.EventType eventType = PluginSettingChangedEvent.EventType.UPDATE_VALUE;
    // A null value or one equal to the default removes the stored entry, so get then follows the
    // current default.
    if (value != null && !value.equals(pluginSettingDef.getDefaultValue())) {
      bandanaManager.setValue(new ConfluenceBandanaContext(spaceKey),
          settingsKey,
          serialize(value, pluginSettingDef)
      );
    } else {
      bandanaManager.removeValue(new ConfluenceBandanaContext(spaceKey), settingsKey);

      eventType = PluginSettingChangedEvent.EventType.SET_TO_DEFAULT_VALUE;
    }

    // Publish event to notify interested plugins
    eventPublisher.publish(new PluginSettingChangedEvent(spaceKey, eventType, settingsKey, pluginSettingDef.getScope()));
  }

  private Object serialize(Object value, PluginSettingDef setting) {
    if (SUPPORTED_TYPES.contains(setting.getSettingType().getStorageClass())) {
      return value;
    } else if (Boolean.class.equals(setting.getSettingType().getStorageClass())) {
      // Written as "true" or "false", which deserialize turns back into a Boolean.
      return value.toString();
    } else {
      throw new IllegalArgumentException("Unsupported type: '" + setting.getSettingType().getStorageClass().getCanonicalName() + "'");
    }
  }
}
