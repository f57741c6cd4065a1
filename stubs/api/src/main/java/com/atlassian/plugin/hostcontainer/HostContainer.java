// Stand-in for the plug-in framework's host container: creates objects with the host's components.
package com.atlassian.plugin.hostcontainer;

public interface HostContainer {

    <T> T create(Class<T> moduleClass);

}
