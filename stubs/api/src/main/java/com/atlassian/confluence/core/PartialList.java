// Stand-in for the host's page of a longer result list.
package com.atlassian.confluence.core;

import java.util.List;

public class PartialList<T> {

    private final List<T> list;

    public PartialList(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

}
