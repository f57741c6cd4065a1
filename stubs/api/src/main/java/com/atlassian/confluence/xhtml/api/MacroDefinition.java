// Stand-in for the renderer's macro definition: name, parameters and body of a macro in storage format.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;

import java.util.Map;

public class MacroDefinition {

    private final String name;
    private final Map<String, String> parameters;
    private MacroBody body;

    /**
     * @param parameters mutable, in storage order
     * @param body null for a macro without body
     */
    public MacroDefinition(String name, Map<String, String> parameters, MacroBody body) {
        this.name = name;
        this.parameters = parameters;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public MacroBody getBody() {
        return body;
    }

    public void setBody(MacroBody body) {
        this.body = body;
    }

}
