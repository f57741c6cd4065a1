/*
 * Creates a Repository for a space key from a property map, failing with RepositoryException, and
 * lists the properties offered for a repository key prefix.
 */
package com.k15t.scroll.runtime.api.content.provider;

import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.List;
import java.util.Map;

public interface RepositoryFactory {

    Repository createRepository(String spaceKey, Map<String, Object> properties) throws RepositoryException;

    List<RepositoryProperty> getAvailableProperties(String repositoryKeyPrefix);
}
