// Stand-in for SAL's kinds of URL; the host has one base URL.
package com.atlassian.sal.api;

public enum UrlMode {
    CANONICAL
}
