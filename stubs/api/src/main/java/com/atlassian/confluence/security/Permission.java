// Stand-in for the host's permission kinds.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW, EDIT, CREATE, REMOVE, ADMINISTER
}
