// Stand-in for the renderer's plain-text macro body.
package com.atlassian.confluence.content.render.xhtml.definition;

import com.atlassian.confluence.content.render.xhtml.Streamable;
import com.atlassian.confluence.content.render.xhtml.Streamables;

public class PlainTextMacroBody implements MacroBody {

    private final String text;

    public PlainTextMacroBody(String text) {
        this.text = text;
    }

    @Override
    public Streamable getBodyStream() {
        return Streamables.from(text);
    }

}
