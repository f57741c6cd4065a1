// Stand-in for the plug-in framework's module descriptor: one module element of a plug-in.
package com.atlassian.plugin;

import java.util.Map;

public interface ModuleDescriptor<T> {

    /**
     * Called once by the host with what the module element says.
     */
    void init(Plugin plugin, String key, String moduleClassName, Map<String, String> params);

    String getKey();

    String getCompleteKey();

    String getPluginKey();

    Plugin getPlugin();

    Map<String, String> getParams();

    T getModule();

}
