// Stand-in for the host's user accessor.
package com.atlassian.confluence.user;

public interface UserAccessor {
}
