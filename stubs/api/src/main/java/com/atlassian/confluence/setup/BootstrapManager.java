// Stand-in for the host's bootstrap manager (imported by the plug-ins; no member is called).
package com.atlassian.confluence.setup;

public interface BootstrapManager {
}
