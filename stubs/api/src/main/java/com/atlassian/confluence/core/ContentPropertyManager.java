// Stand-in for the host's content property manager.
package com.atlassian.confluence.core;

public interface ContentPropertyManager {
}
