package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds a query that, within the filtered spaces, only matches pages (and optionally custom content)
 * that are descendants of one of the space home pages. Content of other types or outside of these
 * spaces is matched as is.
 * <p>
 * The resulting query matches content if one of these holds:
 * 1. its type is not one of the filtered types OR
 * 2. it is outside of the filtered spaces OR
 * 3. one of the home pages is among its ancestors
 * </p>
 */
class HomepageDescendantsSearchQueryBuilder {

    /**
     * Resolves the home pages of the given spaces and builds the query from them.
     *
     * @param spaceManager used to look up the spaces
     * @param spaceKeysToFilter keys of the spaces to filter
     * @param filterCustomContent whether custom content is filtered as well as pages
     * @return the combined query
     */
    public static SearchQuery getInstance(
            SpaceManager spaceManager,
            Set<String> spaceKeysToFilter,
            boolean filterCustomContent) {

        // A space that is missing or has no home page adds no id, so its pages can never pass
        // condition 3.
        Set<String> homepageIds = new HashSet<>();
        for (String spaceKey : spaceKeysToFilter) {
            Space space = spaceManager.getSpace(spaceKey);
            if (space != null) {
                Page homepage = space.getHomePage();
                if (homepage != null) {
                    homepageIds.add(homepage.getIdAsString());
                }
            }
        }

        // The full key set still drives condition 2, so a key whose space could not be resolved
        // still counts as a filtered space.
        return getInstance(spaceKeysToFilter, homepageIds, filterCustomContent);
    }

    /**
     * Creates the actual search query following the format described above
     */
    public static SearchQuery getInstance(
            Set<String> spacesToFilterKeys,
            Set<String> homepageIds,
            boolean filterCustomContent) {

        // 1. Create subquery for content whose type is not filtered
        List<SearchQuery> filteredTypes = new ArrayList<>();
        // Pages are always filtered and custom content only on request. Any type not listed here
        // passes through condition 1 untouched.
        filteredTypes.add(new ContentTypeQuery(ContentTypeEnum.PAGE));
        if (filterCustomContent) {
            filteredTypes.add(new ContentTypeQuery(ContentTypeEnum.CUSTOM));
        }
        // A must-not over the list excludes content of any listed type, meaning NOT (page OR
        // custom). With only pages filtered, custom content matches here and is never limited to
        // home page descendants.
        SearchQuery typeNotFiltered = BooleanQuery.builder()
                .addMustNot(filteredTypes)
                .build();

        // 2. Create subquery for content outside of the filtered spaces
        SearchQuery outsideOfTheFilteredSpaces =
                BooleanQuery.builder()
                        .addMustNot(new InSpaceQuery(spacesToFilterKeys))
                        .build();

        // 3. Create subquery that searches for pages which have one of the homepages as
        //    direct or indirect parent
        SearchQuery hasOneOfTheHomepageIdsAsAncestor = BooleanQuery.builder()
                .addShould(homepageIds.stream()
                        .map(homePageId -> new TermQuery("ancestorIds", homePageId))
                        .collect(Collectors.toList()))
                .build();

        // 4. Combine all three subqueries with OR
        return BooleanQuery.builder()
                .addShould(typeNotFiltered, outsideOfTheFilteredSpaces, hasOneOfTheHomepageIdsAsAncestor)
                .build();
    }

}
