// Stand-in for the plug-in framework's module type: makes descriptors for module elements of its type.
package com.atlassian.plugin.osgi.external;

import com.atlassian.plugin.ModuleDescriptor;

public interface ListableModuleDescriptorFactory {

    boolean hasModuleDescriptor(String type);

    ModuleDescriptor<?> getModuleDescriptor(String type);

}
