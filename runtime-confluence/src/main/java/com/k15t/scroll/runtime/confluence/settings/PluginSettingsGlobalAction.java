package com.k15t.scroll.runtime.confluence.settings;

import com.k15t.spark.confluence.ConfluenceIframeAdminAppAction;

/**
 * Serves the global plugin setting page.
 */
public class PluginSettingsGlobalAction extends ConfluenceIframeAdminAppAction {

  /**
   * Display the plugin settings edit page.
   *
   * @return the page with permissions or "notpermitted" otherwise
   */
  @Override
  public String index() {
    // Users who are not permitted get the "notpermitted" result instead of the page.
    if (!isPermitted()) {
      return "notpermitted";
    }
    return super.index();
  }


  @Override
  public String getTitleAsHtml() {
    return "Advanced Scroll App Settings";
  }

  @Override
  public String getSpaQueryString() {
    // The locale is passed as a language tag, for example "de-DE".
    return "root_cmp=settings-global" + "&loc=" + getLocale().toLanguageTag() + "&themingEnabled=true";
  }


}
