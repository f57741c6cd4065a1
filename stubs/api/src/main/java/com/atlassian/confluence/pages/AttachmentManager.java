// Stand-in for the host's attachment manager.
package com.atlassian.confluence.pages;

public interface AttachmentManager {
}
