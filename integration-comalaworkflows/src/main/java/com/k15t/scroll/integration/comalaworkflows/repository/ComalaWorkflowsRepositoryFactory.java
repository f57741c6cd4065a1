/*
 * Builds the Comala repository on top of a simple repository that
 * SimpleConfluenceRepositoryFactory creates from the same key and properties. The two boolean
 * flags are read from the properties with BooleanUtils. The new repository is autowired first and
 * then initialized, because initialize uses an autowired field. getAvailableProperties advertises
 * the two flags as FlagProperty objects, each with the values "true" and "false", for exactly the
 * keys the simple factory has properties for.
 */
package com.k15t.scroll.integration.comalaworkflows.repository;

import com.k15t.scroll.repository.confluence.SimpleConfluenceRepository;
import com.k15t.scroll.repository.confluence.SimpleConfluenceRepositoryFactory;
import com.k15t.scroll.runtime.api.content.provider.RepositoryFactory;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * Creates a {@link ComalaWorkflowsRepository} when the properties name one of its flags, else leaves the space to the
 * simple factory by returning null.
 */
@Component
public class ComalaWorkflowsRepositoryFactory implements RepositoryFactory {

    /**
     * Property key of the flag that shows pages at their published versions;
     * ComalaWorkflowsRepository.getProperties reports it under this key.
     */
    static final String PUBLISHED_ONLY_PROP_KEY = "published-only";

    /**
     * Property key of the flag passed to each page as showWorkflowPageSections.
     */
    static final String SHOW_WORKFLOW_PAGE_SECTIONS_PROP_KEY = "show-workflow-page-sections";

    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;
    @Autowired
    private SimpleConfluenceRepositoryFactory simpleRepositoryFactory;

    @Override
    public Repository createRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException {
        // The presence of a key is enough: {"published-only": "false"} still builds a Comala
        // repository, with both flags false.
        if (properties == null || !properties.containsKey(PUBLISHED_ONLY_PROP_KEY) && !properties.containsKey(SHOW_WORKFLOW_PAGE_SECTIONS_PROP_KEY)) {
            return null;
        }
        // The cast requires the simple factory to return a SimpleConfluenceRepository for this
        // key.
        SimpleConfluenceRepository simpleRepository = (SimpleConfluenceRepository) simpleRepositoryFactory.createRepository(repositoryKey, properties);
        ComalaWorkflowsRepository repository = new ComalaWorkflowsRepository(simpleRepository,
                isSet(properties, PUBLISHED_ONLY_PROP_KEY), isSet(properties, SHOW_WORKFLOW_PAGE_SECTIONS_PROP_KEY));
        // autowireBean must come first: initializeBean triggers initialize, which needs
        // autowireCapableBeanFactory already injected. The bean name passed is
        // "ComalaWorkflowsRepository".
        autowireCapableBeanFactory.autowireBean(repository);
        autowireCapableBeanFactory.initializeBean(repository, repository.getClass().getSimpleName());
        return repository;
    }

    private static boolean isSet(Map<String, Object> properties, String key) {
        // A missing key becomes the string "null", which is false. Boolean.TRUE, "true", "yes" and
        // "on" in any case give true, and "false" gives false.
        return BooleanUtils.toBoolean(String.valueOf(properties.get(key)));
    }

    /**
     * The two flags for every key the simple factory accepts, else null.
     */
    @Override
    public List<RepositoryProperty> getAvailableProperties(String repositoryKey) {
        // A null from the simple factory means it has no properties for this key, and neither does
        // this factory.
        if (simpleRepositoryFactory.getAvailableProperties(repositoryKey) == null) {
            return null;
        }
        return List.of(new FlagProperty(PUBLISHED_ONLY_PROP_KEY), new FlagProperty(SHOW_WORKFLOW_PAGE_SECTIONS_PROP_KEY));
    }

    /**
     * A property with the values "true" and "false", "false" by default.
     */
    private static class FlagProperty implements RepositoryProperty {

        private final String key;
        /**
         * Index 0 is "true" and index 1 is "false"; getDefaultValue depends on this order.
         */
        private final List<RepositoryPropertyValue> values = List.of(new FlagValue("true"), new FlagValue("false"));

        FlagProperty(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public RepositoryPropertyValue getDefaultValue() {
            return values.get(1);
        }

        @Override
        public List<RepositoryPropertyValue> getAllowedValues() {
            return values;
        }

        @Override
        public RepositoryPropertyValue getValueForValueKey(String valueKey) {
            // An exact, case-sensitive match, so "TRUE" or a null key gives null, and allowsValue
            // then returns false.
            return values.stream().filter(value -> value.getKey().equals(valueKey)).findFirst().orElse(null);
        }

        @Override
        public boolean allowsValue(String valueKey) {
            return getValueForValueKey(valueKey) != null;
        }

    }

    private static class FlagValue implements RepositoryPropertyValue {

        private final String key;

        FlagValue(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getDisplayName() {
            // The display name is the key itself: "true" or "false".
            return key;
        }

        @Override
        public String getMetadata(String name) {
            return null;
        }

    }

}
