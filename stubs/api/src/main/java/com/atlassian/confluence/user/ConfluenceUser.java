// Stand-in for the host's user: a principal whose key is its name.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

import java.util.Objects;

public class ConfluenceUser implements User {

    private final String name;

    public ConfluenceUser(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Made from the name here; host user keys need not equal names.
     */
    public UserKey getKey() {
        return new UserKey(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceUser && Objects.equals(name, ((ConfluenceUser) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }

}
