// Stand-in for the renderer's streamable text: something that writes itself to a writer.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Writer;

public interface Streamable {

    void writeTo(Writer writer) throws IOException;

}
