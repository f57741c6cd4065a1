package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;
import com.k15t.spark.confluence.ConfluenceIframeSpaceAppAction;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Serves the tab under "Space Tools" for the admin to modify plugin settings.
 */
public class PluginSettingsSpaceToolsAction extends ConfluenceIframeSpaceAppAction {

  /**
   * A user is permitted to edit plugin settings when he has the
   * administer permission for the space.
   *
   * @return the page with permissions or "notpermitted" otherwise
   */
  @Override
  public String index() {
    // The check is evaluated through withReadOnlyAccessExemption. Users who cannot administer the
    // space get "notpermitted".
    if (accessModeService.withReadOnlyAccessExemption(this::cannotAdministerSpace)) {
      return "notpermitted";
    }
    return super.index();
  }

  private boolean cannotAdministerSpace() {
    User user = AuthenticatedUserThreadLocal.getUser();
    // Only the space ADMINISTER permission grants access.
    return !permissionManager.hasPermission(user, Permission.ADMINISTER, getSpace());
  }


  @Override
  public String getTitleAsHtml() {
    return "Advanced Scroll App Settings";
  }

  @Override
  public String getSpaQueryString() {
    // Only the space key is URL-encoded, because it is the only value here that can contain
    // arbitrary characters.
    return "root_cmp=settings-space-tools" + "&loc=" + getLocale().toLanguageTag() + "&spaceKey=" + urlEncode(getSpace().getKey()) + "&themingEnabled=true";
  }

  private String urlEncode(String input) {
    // Form encoding in UTF-8, so a space becomes "+".
    return URLEncoder.encode(input, StandardCharsets.UTF_8);
  }
}
