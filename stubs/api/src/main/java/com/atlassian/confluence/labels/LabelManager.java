// Stand-in for the host's label manager.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.PartialList;

import java.util.List;

public interface LabelManager {

    /** The labels on content of the space, by name. */
    List<Label> getLabelsInSpace(String spaceKey);

    List<Label> getTeamLabelsForSpace(String spaceKey);

    /** The label if something carries it, else null. */
    Label getLabel(String name, Namespace namespace);

    /** The content of the space carrying the label, by id, from offset, at most max items. */
    PartialList<ContentEntityObject> getContentInSpaceForLabel(int offset, int max, String spaceKey, Label label);

}
