package com.k15t.scroll.runtime.confluence.content.transform.render;

import java.io.Writer;
import java.util.Map;

/**
 * A template that renders a context map to text.
 */
public interface Template {

    String render(Map<String, Object> context) throws RenderingException;

    void render(Map<String, Object> context, Writer writer) throws RenderingException;

}
