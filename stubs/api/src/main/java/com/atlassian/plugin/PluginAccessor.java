// Stand-in for the plug-in framework's accessor: the plug-ins and their enabled module descriptors.
package com.atlassian.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The framework's PluginAccessor is an interface without these adders; installation fills it
 * instead.
 */
public class PluginAccessor {

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<ModuleDescriptor<?>> descriptors = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getKey(), plugin);
    }

    /**
     * Adds an initialised descriptor as enabled.
     */
    public void addModuleDescriptor(ModuleDescriptor<?> descriptor) {
        descriptors.add(descriptor);
    }

    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }

    public <D extends ModuleDescriptor<?>> List<D> getEnabledModuleDescriptorsByClass(Class<D> descriptorClass) {
        return descriptors.stream().filter(descriptorClass::isInstance).map(descriptorClass::cast).collect(Collectors.toList());
    }

}
