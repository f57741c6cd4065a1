/*
 * Declares two string settings: a global "mode" limited to two values, and a per-space "theme".
 */
package standin.host.testplugin;

import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef.Scope;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef.SettingType;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingsProvider;

import java.util.List;
import java.util.Set;

/**
 * The settings another plug-in declares: one global, one per space.
 */
public class TestSettingsProvider implements PluginSettingsProvider {

    @Override
    public Set<PluginSettingDef> getAvailablePluginSettings() {
        return Set.of(new PluginSettingDef<>("mode", SettingType.STRING, "plain", Scope.GLOBAL, "test.mode.description", List.of("plain", "rich")),
                new PluginSettingDef<>("theme", SettingType.STRING, "light", Scope.SPACE, "test.theme.description", null));
    }
}
