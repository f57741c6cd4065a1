package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * A simple implementation of {@link RepositoryFactory}, that can be used to convert {@link Space}s to {@link Repository}s.
 */
@SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
@Component
public class SimpleConfluenceRepositoryFactory implements RepositoryFactory {

  /**
   * The value is read with String.valueOf and then BooleanUtils.toBoolean. "true", "yes" and "on"
   * (any case) or Boolean.TRUE enable enforcement. A missing key becomes "null", which means
   * false.
   */
  private static final String ENFORCE_LATEST_CONTENT_REVISIONS_PROP_KEY = "enforce-latest-content-revisions";
  @Autowired
  private AutowireCapableBeanFactory autowireCapableBeanFactory;
  @Autowired
  private SpaceManager spaceManager;

  /**
   * Creates a repository for the space with the specified key, possibly with the specified properties.
   *
   * @param repositoryKey ID of the repository
   * @param properties    properties for the repository
   * @return an implementation of {@link Repository} that behaves like described by the properties
   */
  public Repository createRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException {
    Space space = spaceManager.getSpace(repositoryKey);
    // An unknown key fails here instead of producing a repository with a null space, which the
    // repository methods would dereference.
    if (space == null) {
      throw new RepositoryException("Space with key '" + repositoryKey + "' does not exist.");
    }

    boolean enforceLatestRevisions = areLatestRevisionsEnforced(properties);
    final SimpleConfluenceRepository repository = new SimpleConfluenceRepository(space, enforceLatestRevisions);
    // Injection must come before initializeBean, because initializeBean runs the repository's
    // @PostConstruct initialize(). That method needs autowireCapableBeanFactory in order to build
    // its helpers.
    autowireCapableBeanFactory.autowireBean(repository);
    autowireCapableBeanFactory.initializeBean(repository, repository.getClass().getSimpleName());
    return repository;
  }

  /**
   * The simple Confluence repository does not support custom properties.
   * Therefore, an empty list is returned for every valid repository key,
   * and <code>null</code> otherwise.
   *
   * @param repositoryName name of the repository
   * @return an empty list, or null if the given repository key is not valid.
   */
  public List<RepositoryProperty> getAvailableProperties(String repositoryName) {
    // Only the key's syntax is checked, not whether such a space exists.
    if (SimpleConfluenceRepository.isValidRepositoryKey(repositoryName)) {
      return Collections.emptyList();
    } else {
      return null;
    }
  }

  private boolean areLatestRevisionsEnforced(Map<String, Object> properties) {
    if (properties == null) {
      return false;
    } else {
      return BooleanUtils.toBoolean(String.valueOf(properties.get(ENFORCE_LATEST_CONTENT_REVISIONS_PROP_KEY)));
    }
  }
}
