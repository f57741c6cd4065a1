/*
 * One selectable setting value with a key, a display name and named metadata.
 */
package com.k15t.scroll.runtime.api.content.repository;

public interface RepositoryPropertyValue {

    String getKey();

    String getDisplayName();

    String getMetadata(String name);

}
