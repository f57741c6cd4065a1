// Stand-in for the plug-in framework's module type of one element name and one descriptor class.
package com.atlassian.plugin.osgi.external;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.hostcontainer.HostContainer;

/**
 * Unlike the framework's class, this stub has no method that returns the descriptor class.
 */
public class SingleModuleDescriptorFactory<T extends ModuleDescriptor<?>> implements ListableModuleDescriptorFactory {

    private final HostContainer hostContainer;
    private final String type;
    private final Class<T> descriptorClass;

    public SingleModuleDescriptorFactory(HostContainer hostContainer, String type, Class<T> descriptorClass) {
        this.hostContainer = hostContainer;
        this.type = type;
        this.descriptorClass = descriptorClass;
    }

    @Override
    public boolean hasModuleDescriptor(String type) {
        return this.type.equals(type);
    }

    @Override
    public T getModuleDescriptor(String type) {
        return hasModuleDescriptor(type) ? hostContainer.create(descriptorClass) : null;
    }

}
