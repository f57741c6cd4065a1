/*
 * Renders one of two texts depending on whether the workflow state that applies to the exported
 * page is published, and a third text when no state is found. The two texts come from placeholder
 * parameters; when a parameter is missing or empty, a localized default resolved through
 * I18nResolver in the export locale is used instead. getPlaceholderSpec declares the three
 * parameters as JSON.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.sal.api.message.I18nResolver;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class StatePublishedPlaceholder extends AbstractStatePlaceholder {

    /**
     * These are message keys for the default texts, resolved in the export locale whenever the
     * matching parameter is empty or missing.
     */
    private static final String I18N_KEY_DEFAULT_PUBLIC_TEXT =
            "com.k15t.scroll.integration.comalaworkflows.placeholder.statePublished.publicText";

    private static final String I18N_KEY_DEFAULT_DRAFT_TEXT =
            "com.k15t.scroll.integration.comalaworkflows.placeholder.statePublished.draftText";

    /**
     * These parameter keys are read from the context with the "parameter." prefix, so publicText
     * arrives as parameter.publicText.
     */
    private static final String PARAM_KEY_PUBLIC_TEXT = "publicText";

    private static final String PARAM_KEY_DRAFT_TEXT = "draftText";

    /**
     * Resolves the default public and draft texts for the locale given by export.locale, falling
     * back to English.
     */
    private final I18nResolver i18nResolver;

    public StatePublishedPlaceholder(PageManager pageManager, StateService stateService, I18nResolver i18nResolver) {
        super(stateService, pageManager);
        this.i18nResolver = i18nResolver;
    }

    /**
     * Both texts are resolved before the state is looked up, so both I18nResolver lookups run even
     * when no state exists or only one of the texts is chosen.
     */
    public String render(Map<String, Supplier<String>> context) {
        Locale locale = Locale.forLanguageTag(getContextValue(context, "export.locale", Locale.ENGLISH.toLanguageTag()));
        // Unlike getContextValue, the isNotEmpty filter treats an empty parameter the same as a
        // missing one, so leaving the field blank yields the localized default.
        String publishedText = Optional.ofNullable(context.get("parameter." + PARAM_KEY_PUBLIC_TEXT))
                .map(Supplier::get)
                .filter(StringUtils::isNotEmpty)
                .orElse(i18nResolver.getText(locale, I18N_KEY_DEFAULT_PUBLIC_TEXT));
        String notPublishedText = Optional.ofNullable(context.get("parameter." + PARAM_KEY_DRAFT_TEXT))
                .map(Supplier::get)
                .filter(StringUtils::isNotEmpty)
                .orElse(i18nResolver.getText(locale, I18N_KEY_DEFAULT_DRAFT_TEXT));
        // When a state is found, a published state maps to publishedText and any other state to
        // notPublishedText; with no page or state, the method returns alternateText, or an empty
        // string if that is absent.
        return getCurrentState(context)
                .map(State::isPublished)
                .map(published -> published ? publishedText : notPublishedText)
                .orElse(getContextValue(context, "parameter.alternateText", ""));
    }

    /**
     * The spec's "Leave blank to use the default" matches the empty-string filter in render,
     * whereas alternateText has no localized fallback and defaults to an empty string.
     */
    public String getPlaceholderSpec() {
        return "{" +
                "    \"version\": \"1\"," +
                "    \"metadata\": {" +
                "        \"title\": \"Workflow State Is Public\"," +
                "        \"description\": \"Indicates whether the current workflow state of the root page is in a public state\"," +
                "        \"display\": \"inline\"," +
                "        \"category\": \"current-page\"" +
                "    }," +
                "    \"parameters\": [" +
                "        {" +
                "            \"key\": \"" + PARAM_KEY_PUBLIC_TEXT + "\"," +
                "            \"title\": \"Text (Public)\"," +
                "            \"description\": \"The text to show if the page is in a public state. Leave blank to use the default.\"," +
                "            \"type\": \"string\"," +
                "            \"defaultValue\": \"\"" +
                "        }," +
                "        {" +
                "            \"key\": \"" + PARAM_KEY_DRAFT_TEXT + "\"," +
                "            \"title\": \"Text (Draft)\"," +
                "            \"description\": \"The text to show if the page is in a draft state. Leave blank to use the default.\"," +
                "            \"type\": \"string\"," +
                "            \"defaultValue\": \"\"" +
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
