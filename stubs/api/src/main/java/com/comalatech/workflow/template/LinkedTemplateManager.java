// Stand-in for the workflow app's linked template manager.
package com.comalatech.workflow.template;

public interface LinkedTemplateManager {
}
