// Stand-in for the host's page manager.
package com.atlassian.confluence.pages;

public interface PageManager {
}
