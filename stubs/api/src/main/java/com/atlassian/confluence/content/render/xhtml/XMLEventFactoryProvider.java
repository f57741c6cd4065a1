// Stand-in for the renderer's XML factory provider type XMLEventFactoryProvider (imported by the plug-ins; no member is called).
package com.atlassian.confluence.content.render.xhtml;

public interface XMLEventFactoryProvider {
}
