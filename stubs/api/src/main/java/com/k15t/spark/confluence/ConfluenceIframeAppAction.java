// Stand-in for the iframe-app library's action base: the page that frames a single-page app in an iframe.
package com.k15t.spark.confluence;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.sal.api.message.LocaleResolver;

import java.util.Locale;

/**
 * The host fills the setters with its components, and spaPath with the action's "spaPath" param: where the app's
 * page is served.
 */
public abstract class ConfluenceIframeAppAction {

    protected PermissionManager permissionManager;
    protected AccessModeService accessModeService;
    private LocaleResolver localeResolver;
    private String spaPath;

    public String index() {
        return "success";
    }

    public abstract String getTitleAsHtml();

    /**
     * The query string the app's page is opened with.
     */
    public abstract String getSpaQueryString();

    public Locale getLocale() {
        return localeResolver.getLocale();
    }

    /**
     * The page shown for the "success" result.
     */
    public String getPage() {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + getTitleAsHtml() + "</title></head>\n<body><h1>"
                + getTitleAsHtml() + "</h1>\n<iframe src=\"" + spaPath + "?" + getSpaQueryString().replace("&", "&amp;")
                + "\" style=\"width:100%;height:80vh;border:0\"></iframe></body></html>\n";
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void setAccessModeService(AccessModeService accessModeService) {
        this.accessModeService = accessModeService;
    }

    public void setLocaleResolver(LocaleResolver localeResolver) {
        this.localeResolver = localeResolver;
    }

    public void setSpaPath(String spaPath) {
        this.spaPath = spaPath;
    }

}
