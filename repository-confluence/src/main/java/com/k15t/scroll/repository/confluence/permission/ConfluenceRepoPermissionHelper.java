/*
 * Maps runtime permission checks onto Confluence's PermissionManager. Content is checked against
 * the Confluence object it wraps, and a repository against the space that has its key.
 * Non-Confluence content and unknown space keys give false without asking Confluence. The
 * principal is turned into a Confluence User, by name lookup when it is not one already.
 */
package com.k15t.scroll.repository.confluence.permission;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Answers permission questions with Confluence's PermissionManager: content through the wrapped
 * Confluence object, a repository through the space of its key. Each ContentPermission is
 * the Confluence Permission of the same name.
 */
public class ConfluenceRepoPermissionHelper implements PermissionHelper {

  @Autowired
  private PermissionManager permissionManager;
  @Autowired
  private SpaceManager spaceManager;
  @Autowired
  private UserAccessor userAccessor;

  @Override
  public boolean hasPermission(Content content, Principal principal, ContentPermission contentPermission) {
    // Short-circuits: content that is not ConfluenceContent is never checked and gives false.
    return content instanceof ConfluenceContent
        && hasPermission(principal, contentPermission, ((ConfluenceContent) content).getConfluenceContent());
  }

  @Override
  public boolean hasPermission(Repository repository, Principal principal, ContentPermission contentPermission) {
    // A key with no matching space gives a null space and therefore false.
    Space space = spaceManager.getSpace(repository.getKey());
    return space != null && hasPermission(principal, contentPermission, space);
  }

  private boolean hasPermission(Principal principal, ContentPermission contentPermission, Object target) {
    // Permission.valueOf throws IllegalArgumentException when no Permission constant has the
    // ContentPermission's name.
    return permissionManager.hasPermission(toUser(principal), Permission.valueOf(contentPermission.name()), target);
  }

  private User toUser(Principal principal) {
    // null stays null and so stands for the anonymous user; a Principal that is already a User is
    // cast as it is.
    if (principal == null || principal instanceof User) {
      return (User) principal;
    }
    return userAccessor.getUserByName(principal.getName());
  }

}
