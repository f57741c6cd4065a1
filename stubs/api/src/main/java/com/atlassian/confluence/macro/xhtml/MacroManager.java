// Stand-in for the renderer's macro registry: the macros by name.
package com.atlassian.confluence.macro.xhtml;

import com.atlassian.confluence.macro.Macro;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MacroManager {

    private final Map<String, Macro> macros = new ConcurrentHashMap<>();

    public void registerMacro(String name, Macro macro) {
        macros.put(name, macro);
    }

    public Macro getMacroByName(String name) {
        return macros.get(name);
    }

}
