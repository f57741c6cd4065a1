/*
 * Checks DefaultPluginSettings against stub host services wired by a Spring context that setUp
 * builds for each test. The test object registers itself with the EventPublisher, so each
 * PluginSettingChangedEvent lands in events. The bandanaManager reference lets tests read the raw
 * stored entry behind the settings API. The tests expect three things: scope decides whether a
 * space key counts, storing the default or null deletes the entry, and booleans are stored as
 * strings.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingChangedEvent;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef.Scope;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef.SettingType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class DefaultPluginSettingsTest {

    /**
     * The tests expect this key and the setting name to be joined by a colon into the storage key,
     * as in "test.plugin:mode".
     */
    private static final String PLUGIN = "test.plugin";
    private static final PluginSettingDef<String> GLOBAL =
            new PluginSettingDef<>("mode", SettingType.STRING, "plain", Scope.GLOBAL, "mode.description", null);
    /**
     * A space-scoped setting: with a space key, an unset value reads as "light", but without a key
     * the read gives null.
     */
    private static final PluginSettingDef<String> SPACE =
            new PluginSettingDef<>("theme", SettingType.STRING, "light", Scope.SPACE, "theme.description", null);

    /**
     * Filled by onChange. JUnit makes a new test instance per method, so each test starts with an
     * empty list.
     */
    private final List<PluginSettingChangedEvent> events = new ArrayList<>();
    private DefaultPluginSettings settings;
    private BandanaManager bandanaManager;

    @BeforeEach
    void setUp() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(PluginAccessor.class);
        context.registerBean(BandanaManager.class);
        context.registerBean(EventPublisher.class);
        context.registerBean(DefaultPluginSettings.class);
        // Creates the registered beans, so getBean is only called after this.
        context.refresh();
        settings = context.getBean(DefaultPluginSettings.class);
        bandanaManager = context.getBean(BandanaManager.class);
        // Without this registration onChange never runs and every event assertion fails.
        context.getBean(EventPublisher.class).register(this);
    }

    @EventListener
    public void onChange(PluginSettingChangedEvent event) {
        events.add(event);
    }

    @Test
    void scopeDecidesWhereAValueIsReadAndWritten() {
        assertEquals("plain", settings.get(PLUGIN, GLOBAL));
        // A global setting ignores the space key, so this read and the write below touch nothing
        // global.
        assertNull(settings.get(PLUGIN, GLOBAL, "DOC"));
        settings.set(PLUGIN, GLOBAL, "rich", "DOC");
        assertEquals("plain", settings.get(PLUGIN, GLOBAL));

        assertNull(settings.get(PLUGIN, SPACE));
        settings.set(PLUGIN, SPACE, "dark");
        // Neither the space-keyed write to the global setting nor the keyless write to the space
        // setting published an event, so events.get(0) below comes from the next write.
        assertTrue(events.isEmpty());

        settings.set(PLUGIN, SPACE, "dark", "DOC");
        assertEquals("dark", settings.get(PLUGIN, SPACE, "DOC"));
        assertEquals("light", settings.get(PLUGIN, SPACE, "TEAM"));
        assertEquals(Scope.SPACE, events.get(0).getScope());
        assertEquals("DOC", events.get(0).getSpaceKey());
    }

    @Test
    void theDefaultOrNullRemovesTheStoredValue() {
        settings.set(PLUGIN, GLOBAL, "rich");
        assertEquals("rich", settings.get(PLUGIN, GLOBAL));
        assertEquals("rich", bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "test.plugin:mode", false));

        // Writing the default value deletes the entry rather than storing "plain".
        settings.set(PLUGIN, GLOBAL, "plain");
        assertNull(bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "test.plugin:mode", false));
        settings.set(PLUGIN, GLOBAL, "rich");
        settings.set(PLUGIN, GLOBAL, null);
        assertEquals("plain", settings.get(PLUGIN, GLOBAL));

        List<PluginSettingChangedEvent.EventType> types = new ArrayList<>();
        events.forEach(event -> types.add(event.getEventType()));
        // Each of the four writes publishes exactly one event, and null counts as a reset to the
        // default.
        assertEquals(List.of(PluginSettingChangedEvent.EventType.UPDATE_VALUE, PluginSettingChangedEvent.EventType.SET_TO_DEFAULT_VALUE,
                PluginSettingChangedEvent.EventType.UPDATE_VALUE, PluginSettingChangedEvent.EventType.SET_TO_DEFAULT_VALUE), types);
        assertEquals("test.plugin:mode", events.get(0).getSettingsKey());
        // Global writes carry no space key in their event.
        assertNull(events.get(0).getSpaceKey());
    }

    @Test
    void aBooleanIsStoredAsStringAndReadAsBoolean() {
        PluginSettingDef<Boolean> flag = new PluginSettingDef<>("flag", SettingType.BOOLEAN, false, Scope.GLOBAL, "flag.description", null);
        settings.set(PLUGIN, flag, true);
        assertEquals("true", bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, "test.plugin:flag", false));
        assertEquals(Boolean.TRUE, settings.get(PLUGIN, flag));
    }
}
