// Stand-in for SAL's user manager: the user lookups the plug-ins call.
package com.atlassian.sal.api.user;

public interface UserManager {

    boolean isAdmin(UserKey userKey);

}
