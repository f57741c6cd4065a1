// Stand-in for the web resource page builder: records the web resources required on this thread until drained.
package com.atlassian.webresource.api.assembler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PageBuilderService {

    private final ThreadLocal<Set<String>> required = ThreadLocal.withInitial(LinkedHashSet::new);

    /**
     * The assembler and its required resources are this service itself.
     */
    public PageBuilderService assembler() {
        return this;
    }

    public PageBuilderService resources() {
        return this;
    }

    public PageBuilderService requireWebResource(String moduleCompleteKey) {
        required.get().add(moduleCompleteKey);
        return this;
    }

    /**
     * The keys required since the last drain, in order, each once.
     */
    public List<String> drainRequiredResources() {
        List<String> result = new ArrayList<>(required.get());
        required.remove();
        return result;
    }

}
