// Stand-in for the renderer's streamable helpers: from and to strings.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

public class Streamables {

    public static Streamable empty() {
        return from("");
    }

    public static Streamable from(String text) {
        return writer -> writer.write(text);
    }

    public static String writeToString(Streamable streamable) {
        StringWriter writer = new StringWriter();
        try {
            streamable.writeTo(writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString();
    }

}
