// Stand-in for the renderer's macro definition updater: gives the definition to write back for a macro.
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {

    MacroDefinition update(MacroDefinition macroDefinition);

}
