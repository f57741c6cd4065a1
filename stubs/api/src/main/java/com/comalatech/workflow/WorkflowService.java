// Stand-in for the workflow app's workflow service: the page sections it adds around content.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Map;

public interface WorkflowService {

    /** The "header" and "footer" markup for the content, naming its current (or, when asked, its published) state. */
    Map<String, String> getWorkflowHtmlElements(ContentEntityObject content, boolean published);

}
