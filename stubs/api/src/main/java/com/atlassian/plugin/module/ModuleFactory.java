// Stand-in for the plug-in framework's module factory: makes the module object a descriptor names.
package com.atlassian.plugin.module;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleFactory {

    <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor);

}
