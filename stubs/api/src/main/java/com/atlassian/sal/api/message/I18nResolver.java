// Stand-in for SAL's i18n resolver: the texts of the plug-ins' i18n resources; an unknown key gives the key.
package com.atlassian.sal.api.message;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class I18nResolver {

    private final Map<String, String> texts = new ConcurrentHashMap<>();

    /**
     * Adds the texts of one i18n resource (the host has one language).
     */
    public void addTexts(Properties properties) {
        properties.forEach((key, text) -> texts.put((String) key, (String) text));
    }

    public String getText(String key) {
        return texts.getOrDefault(key, key);
    }

    public String getText(Locale locale, String key) {
        return getText(key);
    }

}
