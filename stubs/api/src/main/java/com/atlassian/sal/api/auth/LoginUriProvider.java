// Stand-in for SAL's login URI provider (imported by the plug-ins; no member is called).
package com.atlassian.sal.api.auth;

public interface LoginUriProvider {
}
