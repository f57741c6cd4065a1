// Stand-in for SAL's locale resolver: users have no locale of their own here, so it is the host's.
package com.atlassian.sal.api.message;

import java.util.Locale;

public class LocaleResolver {

    public Locale getLocale() {
        return Locale.getDefault();
    }

}
