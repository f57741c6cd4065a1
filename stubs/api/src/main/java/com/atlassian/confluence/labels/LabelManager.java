// Stand-in for the host's label manager.
package com.atlassian.confluence.labels;

public interface LabelManager {
}
