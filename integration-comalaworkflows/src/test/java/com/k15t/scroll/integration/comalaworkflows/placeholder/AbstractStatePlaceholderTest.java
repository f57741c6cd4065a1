/*
 * Checks which workflow state StateDatePlaceholder reports for each version of a page, given
 * states recorded against particular content versions.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.Page;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;
import standin.ContentStore;

import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AbstractStatePlaceholderTest {

    @Test
    void stateOfAVersion() {
        ContentStore store = new ContentStore();
        store.addSpace("WF", "Workflows", "");
        Page page = store.addPage("WF", null, 0, "Page", false, false);
        // Gives the page five versions with contents "<p>1</p>" through "<p>5</p>".
        for (int version = 1; version <= 5; version++) {
            store.addVersion(page, "<p>" + version + "</p>", null, null, new Date());
        }
        // States are recorded at content versions 2, 2 and 4, in this order; only "Published" has
        // the boolean flag set.
        store.addState(page, "Published", true, 2, new Date());
        store.addState(page, "Edited", false, 2, new Date());
        store.addState(page, "Review", false, 4, new Date());
        StateService states = (StateService) store.services().stream().filter(StateService.class::isInstance).findFirst().orElseThrow();
        StateDatePlaceholder placeholder = new StateDatePlaceholder(store, states);

        // Version 1 precedes every recorded state, so no state is expected.
        assertNull(placeholder.getState(store.getPageByVersion(page, 1)));
        assertEquals("Published", placeholder.getState(store.getPageByVersion(page, 2)).getName());
        // Version 3 has no state of its own and expects "Edited", the later of the two states
        // recorded at version 2; version 2 itself expects "Published".
        assertEquals("Edited", placeholder.getState(store.getPageByVersion(page, 3)).getName());
        assertEquals("Review", placeholder.getState(store.getPageByVersion(page, 4)).getName());
        // The page object itself is expected to report "Review", the state recorded at version 4.
        assertEquals("Review", placeholder.getState(page).getName());
    }

}
