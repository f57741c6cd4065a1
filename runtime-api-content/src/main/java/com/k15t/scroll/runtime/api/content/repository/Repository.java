/*
 * Contract for a content repository identified by getKey. It looks up content by id, by page
 * title, or by blog title plus date, and it also runs searches, checks permissions and exposes its
 * properties. Label and metadata methods have defaults, so implementations may skip them.
 */
package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.security.Principal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface Repository {

    Content getHomePage();

    Content getContent(String id);

    /**
     * @return null if the content does not exist
     */
    default Content getContentByKey(String key) {
        return null;
    }

    Content getPage(String title);

    Content getBlogPost(String title, LocalDate date);

    String getKey();

    String getName();

    Map<String, Object> getProperties();

    SearchResults search(SearchRequest searchRequest) throws SearchException;

    boolean hasPermission(Principal user, ContentPermission permission);

    /**
     * These defaults return empty immutable lists or an empty Optional, so callers cannot tell
     * them from an empty real result.
     */
    default List<String> getAllContentLabels() {
        return Collections.emptyList();
    }

    default List<String> getLabels() {
        return Collections.emptyList();
    }

    default List<Content> getContentByLabel(String label) {
        return Collections.emptyList();
    }

    default Optional<String> getMetadata(String key) {
        return Optional.empty();
    }

}
