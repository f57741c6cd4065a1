/*
 * Renders the date on which the exported page entered its applicable workflow state, formatted
 * with a pattern, locale and time zone taken from the export context. getPlaceholderSpec describes
 * the placeholder and its format and alternateText parameters as JSON, and render reads those
 * parameters back under the "parameter." prefix.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.Activity;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class StateDatePlaceholder extends AbstractStatePlaceholder {

    private static final String PARAM_KEY_FORMAT = "format";

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    public StateDatePlaceholder(PageManager pageManager, StateService stateService) {
        super(stateService, pageManager);
    }

    /**
     * When no page or state is found, the method returns the alternateText parameter, or an empty
     * string if that parameter is absent.
     */
    public String render(Map<String, Supplier<String>> context) {
        String pattern = getContextValue(context, "parameter." + PARAM_KEY_FORMAT, DEFAULT_DATE_FORMAT);
        // export.locale is a language tag such as "de-DE", which makes text fields like month
        // names come out in German; without that entry, English is used.
        Locale locale = Locale.forLanguageTag(getContextValue(context, "export.locale", DEFAULT_LOCALE.toLanguageTag()));
        // With no export.timeZone entry the JVM default zone applies; a value that ZoneId.of
        // cannot resolve, such as "Mars/Base", throws DateTimeException.
        ZoneId timeZone = Optional.ofNullable(getContextValue(context, "export.timeZone", null)).map(ZoneId::of).orElse(ZoneId.systemDefault());
        // The activity's Date becomes an Instant, which the formatter can print only once a zone
        // is attached; the default pattern prints year, month, day and 24-hour time, separated by
        // dashes and colons.
        return getCurrentState(context)
                .map(Activity::getDate)
                .map(Date::toInstant)
                .map(date -> DateTimeFormatter.ofPattern(Objects.toString(pattern, DEFAULT_DATE_FORMAT)).withLocale(locale).withZone(timeZone).format(date))
                .orElse(getContextValue(context, "parameter.alternateText", ""));
    }

    /**
     * The parameter key and the default pattern come from the same constants that render reads, so
     * the spec and the rendering stay in step.
     */
    public String getPlaceholderSpec() {
        return "{" +
                "    \"version\": \"1\"," +
                "    \"metadata\": {" +
                "        \"title\": \"Workflow State Date\"," +
                "        \"description\": \"The date when the root page was transitioned into the current workflow state\"," +
                "        \"display\": \"inline\"," +
                "        \"category\": \"current-page\"" +
                "    }," +
                "    \"parameters\": [" +
                "        {" +
                "            \"key\": \"" + PARAM_KEY_FORMAT + "\"," +
                "            \"title\": \"Format\"," +
                "            \"description\": \"The output format of the date\"," +
                "            \"type\": \"string\"," +
                "            \"defaultValue\": \"" + DEFAULT_DATE_FORMAT + "\"" +
                "        }," +
                "        {" +
                "             \"key\": \"alternateText\"," +
                "             \"title\": \"Alternate Text\"," +
                "             \"description\": \"The text to show if Comala workflow is not defined\"," +
                "             \"type\": \"string\"," +
                "             \"defaultValue\": \"\"" +
                "        }" +
                "    ]" +
                "}";
    }

}
