// Stand-in for the host's permission helper: asks the permission manager.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public class PermissionHelper {

    private final PermissionManager permissionManager;

    /**
     * The host's constructor also takes a personal information manager and a page manager.
     */
    public PermissionHelper(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public boolean canAdminister(User user, Space space) {
        return space != null && permissionManager.hasPermission(user, Permission.ADMINISTER, space);
    }

    public boolean isConfluenceAdministrator(User user) {
        return permissionManager.isConfluenceAdministrator(user);
    }

}
