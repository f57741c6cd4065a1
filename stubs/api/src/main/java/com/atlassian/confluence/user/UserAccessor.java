// Stand-in for the host's user accessor.
package com.atlassian.confluence.user;

public interface UserAccessor {

    /** The user of that name, or null. */
    ConfluenceUser getUserByName(String name);

}
