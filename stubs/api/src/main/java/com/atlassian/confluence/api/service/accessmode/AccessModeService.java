// Stand-in for the host's access mode service: the host is never read-only, so the work just runs.
package com.atlassian.confluence.api.service.accessmode;

import java.util.function.Supplier;

public class AccessModeService {

    public <T> T withReadOnlyAccessExemption(Supplier<T> work) {
        return work.get();
    }

}
