// Stand-in for the renderer's XML factory provider type XmlOutputFactoryProvider (imported by the plug-ins; no member is called).
package com.atlassian.confluence.content.render.xhtml;

public interface XmlOutputFactoryProvider {
}
