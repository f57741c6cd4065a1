/*
 * Obtains a Repository by key and properties, and lists the properties offered for a key prefix.
 */
package com.k15t.scroll.runtime.api.content.repository;

import java.util.List;
import java.util.Map;

public interface RepositoryManager {

    Repository getRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException;

    List<RepositoryProperty> getAvailableProperties(String repositoryKeyPrefix);

}
