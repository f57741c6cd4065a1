// Stand-in for the host's label namespaces: global labels on content, team labels of spaces.
package com.atlassian.confluence.labels;

public enum Namespace {
    GLOBAL, TEAM;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
