/*
 * One configurable repository setting: its key, default and allowed values, plus lookup and
 * checking of a value by its key.
 */
package com.k15t.scroll.runtime.api.content.repository;

import java.util.List;

public interface RepositoryProperty {

    String getKey();

    RepositoryPropertyValue getDefaultValue();

    List<RepositoryPropertyValue> getAllowedValues();

    RepositoryPropertyValue getValueForValueKey(String key);

    boolean allowsValue(String key);

}
