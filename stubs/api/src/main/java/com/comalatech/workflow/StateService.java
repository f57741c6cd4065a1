// Stand-in for the workflow app's state service: the workflow states of a page or blog post.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;
import com.comalatech.workflow.model.State;

import java.util.List;

public interface StateService {

    /** The newest state, or null. */
    State getCurrentState(ContentEntityObject content);

    /** The newest published state, or null. */
    State getPublishedState(ContentEntityObject content);

    /** All states, in ascending order of content version. */
    List<State> getStates(ContentEntityObject content);

}
