// Stand-in for the iframe-app library's action of an app in the site administration.
package com.k15t.spark.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

public abstract class ConfluenceIframeAdminAppAction extends ConfluenceIframeAppAction {

    /**
     * Site administrators only.
     */
    public boolean isPermitted() {
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.getUser());
    }

}
