/*
 * Acts as the shared base for the workflow-state placeholders. It turns an export context, which
 * is a map of lazily computed string values, into the Confluence page being exported, and then
 * into the Comala workflow state that applies to that page's version. Subclasses call
 * getCurrentState and supply their own fallback text when the result is empty; getContextValue
 * gives them defaulted reads of other context entries.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

abstract class AbstractStatePlaceholder {

    private final PageManager pageManager;

    final StateService stateService;

    AbstractStatePlaceholder(StateService stateService, PageManager pageManager) {
        this.stateService = stateService;
        this.pageManager = pageManager;
    }

    /**
     * Returns null instead of throwing for text that is not a decimal long, such as "abc" or "",
     * so an unusable id just empties the Optional chain in getAbstractPage.
     */
    private static Long safeParseLong(String numberAsString) {
        try {
            return Long.valueOf(numberAsString);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The result is empty when export.contentId is missing, when its supplier yields null, when
     * the id does not parse, or when PageManager finds no page, because a null at any step ends
     * the chain.
     */
    Optional<AbstractPage> getAbstractPage(Map<String, Supplier<String>> context) {
        return Optional.ofNullable(context.get("export.contentId"))
                .map(Supplier::get)
                .map(AbstractStatePlaceholder::safeParseLong)
                .map(pageManager::getAbstractPage);
    }

    Optional<State> getCurrentState(Map<String, Supplier<String>> context) {
        return getAbstractPage(context).map(this::getState);
    }

    State getState(AbstractPage content) {

        if (content.isLatestVersion()) {
            return stateService.getCurrentState(content.getLatestVersion());
        } else {
            // For an older version, use the published state if it belongs to exactly this version.
            State candidate = stateService.getPublishedState(content.getLatestVersion());
            if (candidate != null && candidate.getContentVersion() == content.getVersion()) {
                return candidate;
            } else {
                // Otherwise search for the most recent state up to this version.
                return searchMostRecentStateForVersion(content);
            }
        }
    }

    /**
     * Assumes getStates lists the states in ascending content version: the loop keeps the last
     * state whose version is at most the page's version and stops at the first later one. With
     * states at versions 1, 3 and 5 and a page at version 4, it returns the version-3 state. If
     * the first state is already later, it returns null and getCurrentState becomes empty.
     */
    private State searchMostRecentStateForVersion(AbstractPage content) {
        State candidate = null;
        for (State state : stateService.getStates(content.getLatestVersion())) {
            if (state.getContentVersion() > content.getVersion()) {
                break;
            }
            candidate = state;
        }
        return candidate;
    }

    /**
     * A missing key falls back to a supplier of null, so both an absent entry and a null value
     * yield defaultValue; an empty string is returned as it is and is not replaced.
     */
    String getContextValue(Map<String, Supplier<String>> context, String name, String defaultValue) {
        return StringUtils.defaultString(context.getOrDefault(name, () -> null).get(), defaultValue);
    }

}
