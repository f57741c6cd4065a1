// Stand-in for the plug-in framework's module descriptor base: plug-in, key, module class and params.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.Map;

public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T> {

    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private Plugin plugin;
    private String key;
    private Map<String, String> params = Map.of();

    public AbstractModuleDescriptor(ModuleFactory moduleFactory) {
        this.moduleFactory = moduleFactory;
    }

    /**
     * The framework's init takes the plug-in and the module's XML element and reads key, class and
     * params itself; here they arrive ready and unchecked.
     */
    @Override
    public void init(Plugin plugin, String key, String moduleClassName, Map<String, String> params) {
        this.plugin = plugin;
        this.key = key;
        this.moduleClassName = moduleClassName;
        this.params = params;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getCompleteKey() {
        return getPluginKey() + ":" + key;
    }

    @Override
    public String getPluginKey() {
        return plugin.getKey();
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return getCompleteKey();
    }

}
