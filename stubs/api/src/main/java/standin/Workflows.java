// Stand-in for the workflow app's services over the workflow states held in the content store.
package standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.template.LinkedTemplateManager;

import java.util.List;
import java.util.Map;

public class Workflows implements StateService, WorkflowService, LinkedTemplateManager {

    private final ContentStore store;

    Workflows(ContentStore store) {
        this.store = store;
    }

    @Override
    public List<State> getStates(ContentEntityObject content) {
        return store.states.getOrDefault(content.getLatestVersion().getId(), List.of());
    }

    @Override
    public State getCurrentState(ContentEntityObject content) {
        List<State> states = getStates(content);
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    @Override
    public State getPublishedState(ContentEntityObject content) {
        return getStates(content).stream().filter(State::isPublished).reduce((a, b) -> b).orElse(null);
    }

    @Override
    public Map<String, String> getWorkflowHtmlElements(ContentEntityObject content, boolean published) {
        State state = published ? getPublishedState(content) : getCurrentState(content);
        String header = state == null ? ""
                : "<div class=\"workflow-header\">Workflow state: " + state.getName().replace("&", "&amp;").replace("<", "&lt;") + "</div>";
        return Map.of("header", header, "footer", "");
    }

}
