// Stand-in for the host's personal information manager.
package com.atlassian.confluence.user;

public interface PersonalInformationManager {
}
