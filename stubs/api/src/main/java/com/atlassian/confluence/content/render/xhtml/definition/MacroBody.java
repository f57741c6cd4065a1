// Stand-in for the renderer's macro body: the body text as a stream.
package com.atlassian.confluence.content.render.xhtml.definition;

import com.atlassian.confluence.content.render.xhtml.Streamable;

public interface MacroBody {

    Streamable getBodyStream();

}
