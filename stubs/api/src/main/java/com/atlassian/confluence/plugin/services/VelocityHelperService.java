// Stand-in for the host's Velocity rendering service: hands on to Apache Velocity, templates from the classpath.
package com.atlassian.confluence.plugin.services;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityHelperService {

    private final VelocityEngine engine = new VelocityEngine();

    public VelocityHelperService() {
        engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        engine.init();
    }

    public String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        engine.getTemplate(templatePath, "UTF-8").merge(new VelocityContext(context), writer);
        return writer.toString();
    }

}
