package com.k15t.scroll.repository.confluence.permission;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import java.security.Principal;

/**
 * Decides what a user may do with content and repositories. A null principal is the anonymous
 * user.
 */
public interface PermissionHelper {

  boolean hasPermission(Content content, Principal principal, ContentPermission contentPermission);

  boolean hasPermission(Repository repository, Principal principal, ContentPermission contentPermission);

}
