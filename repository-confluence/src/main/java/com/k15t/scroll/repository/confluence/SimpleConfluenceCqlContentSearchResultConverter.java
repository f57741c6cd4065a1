/*
 * Turns one raw CQL search hit into repository content by building a repository for the hit's
 * space through the factory and looking the item up there by id. Content hits resolve to
 * themselves, and space hits resolve to the space's description object. Hits of any other kind,
 * and content hits without a space, yield null.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SimpleConfluenceCqlContentSearchResultConverter implements CqlContentSearchResultConverter {

    @Autowired
    private SimpleConfluenceRepositoryFactory simpleConfluenceRepositoryFactory;

    @Autowired
    private SpaceManager spaceManager;


    @Override
    public Set<String> requireExpansions() {
        // The space expansion is requested so that getSpace on content hits is populated, which
        // convert needs to find the space key.
        return Collections.singleton("content.space");
    }


    @Override
    public Content convert(SearchResult<?> rawSearchResult, CqlContentSearchRequest request) {
        Object entity = rawSearchResult.getEntity();
        if (entity instanceof com.atlassian.confluence.api.model.content.Content) {
            com.atlassian.confluence.api.model.content.Content contentEntity = (com.atlassian.confluence.api.model.content.Content) entity;
            if (contentEntity.getSpace() != null) {
                String spaceKey = contentEntity.getSpace().getKey();
                // A fresh repository with an empty map is created for every hit, keyed by that
                // hit's space.
                Repository simpleRepo = simpleConfluenceRepositoryFactory.createRepository(spaceKey, Collections.emptyMap());
                return simpleRepo.getContent(contentEntity.getId().serialise());
            }
        } else if (entity instanceof Space) {
            Space spaceEntity = (Space) entity;
            Repository simpleRepo = simpleConfluenceRepositoryFactory.createRepository(spaceEntity.getKey(), Collections.emptyMap());
            // The factory only needs the key, but the space itself must be loaded to reach its
            // description. A missing space raises IllegalStateException instead of returning null.
            com.atlassian.confluence.spaces.Space space = spaceManager.getSpace(spaceEntity.getKey());
            if (space == null) {
                throw new IllegalStateException("Could not load space for key: " + spaceEntity.getKey());
            }
            // Space hits resolve to the content item whose id is that of the space's description.
            return simpleRepo.getContent(space.getDescription().getIdAsString());
        }
        return null;
    }

}
