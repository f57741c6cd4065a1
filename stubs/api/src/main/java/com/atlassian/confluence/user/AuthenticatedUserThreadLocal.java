// Stand-in for the host's current-user holder: the host sets the user of each request.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> CURRENT = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return CURRENT.get();
    }

    public static User getUser() {
        return CURRENT.get();
    }

    public static void set(ConfluenceUser user) {
        CURRENT.set(user);
    }

    public static void reset() {
        CURRENT.remove();
    }

}
