// Stand-in for SAL's user key: the user's stable key as a string value.
package com.atlassian.sal.api.user;

import java.util.Objects;

public final class UserKey {

    private final String value;

    public UserKey(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserKey && Objects.equals(value, ((UserKey) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }

}
