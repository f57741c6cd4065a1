// Stand-in for the host's label: a name in a namespace.
package com.atlassian.confluence.labels;

import java.util.Objects;

public class Label {

    private final String name;
    private final Namespace namespace;

    public Label(String name, Namespace namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Label && name.equals(((Label) o).name) && namespace == ((Label) o).namespace;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, namespace);
    }

    /** The prefixed form, e.g. "global:api". */
    @Override
    public String toString() {
        return namespace + ":" + name;
    }

}
