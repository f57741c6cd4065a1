/*
 * Bridges the runtime search API and Confluence search in both directions. An outgoing
 * SearchRequest becomes SearchQueryParameters (query string, content types, space keys, prefixed
 * labels, relevance sort) plus a list of must-queries, which SiteSearchFactory assembles into an
 * ISearch. Incoming Confluence results become runtime items through a pluggable
 * SearchResultItemCreator. One SearchResultFormatterImpl is shared by every item and the results
 * object, and the Spring bean factory autowires each item and the results before they are
 * returned.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.sort.RelevanceSort;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class SearchUtil {

    private static final String LABEL_PREFIX_DEFAULT = "global:";


    public static ISearch convertToConfluenceSearch(
            SearchRequest searchRequest,
            SpaceManager spaceManager,
            SiteSearchFactory siteSearchFactory) {

        // Passes no extra must-queries and excludes custom content, both from the type list and
        // from the home page filter.
        return convertToConfluenceSearch(searchRequest, null, false, spaceManager, siteSearchFactory);
    }

    public static ISearch convertToConfluenceSearch(
            SearchRequest searchRequest,
            @Nullable
            List<SearchQuery> additionalMustQueries,
            boolean allowCustomContent,
            SpaceManager spaceManager,
            SiteSearchFactory siteSearchFactory) {

        SearchQueryParameters searchQueryParameters = getSearchQueryParameters(searchRequest, allowCustomContent);

        List<SearchQuery> mustQueries = new ArrayList<>();
        Set<String> repositoriesToFilter = searchRequest.getRepositoriesToFilter();
        // An empty set adds no home page restriction, so hits are not limited to descendants of
        // any home page.
        if (!repositoriesToFilter.isEmpty()) {
            // The same allowCustomContent flag decides whether custom content in the filtered
            // spaces must also sit below a home page.
            mustQueries.add(HomepageDescendantsSearchQueryBuilder
                    .getInstance(spaceManager, repositoriesToFilter, allowCustomContent));
        }

        if (additionalMustQueries != null) {
            mustQueries.addAll(additionalMustQueries);
        }

        // Paging comes straight from the request: startIndex is the offset, maxResultsPerPage the
        // limit.
        return siteSearchFactory.buildSiteSearch(
                searchQueryParameters,
                mustQueries,
                searchRequest.getAdditionalFields(),
                searchRequest.getStartIndex(),
                searchRequest.getMaxResultsPerPage());
    }

    private static SearchQueryParameters getSearchQueryParameters(
            SearchRequest searchRequest, boolean allowCustomContent) {

        SearchQueryParameters searchQueryParameters = new SearchQueryParameters(searchRequest.getQueryString());
        // For example, request types {PAGE} with allowCustomContent true give the PAGE enum value
        // plus ContentTypeEnum.CUSTOM.
        searchQueryParameters.setContentTypes(convertToContentTypeEnums(searchRequest.getContentTypes(), allowCustomContent));
        searchQueryParameters.setSpaceKeys(searchRequest.getRepositoryKeys());

        // Labels without the "global:" prefix get it, so "draft" becomes "global:draft".
        searchQueryParameters.setLabels(addLabelPrefixIfAbsent(searchRequest.getLabels()));
        searchQueryParameters.setSort(new RelevanceSort());
        return searchQueryParameters;
    }

    private static Set<ContentTypeEnum> convertToContentTypeEnums(Set<ContentType> contentTypes, boolean allowCustomContent) {
        // A HashSet, so two runtime types that map to the same enum value collapse into one.
        // CUSTOM is added even when the request lists no types.
        Set<ContentTypeEnum> convertedTypes = new HashSet<>();
        for (ContentType contentType : contentTypes) {
            convertedTypes.add(ConfluenceContentTypeUtil.toContentTypeEnum(contentType));
        }
        if (allowCustomContent) {
            convertedTypes.add(ContentTypeEnum.CUSTOM);
        }
        return convertedTypes;
    }

    /**
     * Collecting into a set also merges labels that differ only by the prefix, e.g. {"draft",
     * "global:draft"} yields {"global:draft"}.
     */
    private static Set<String> addLabelPrefixIfAbsent(Set<String> labels) {
        return labels.stream()
                .map(label -> label.startsWith(LABEL_PREFIX_DEFAULT) ? label : LABEL_PREFIX_DEFAULT + label)
                .collect(Collectors.toSet());
    }

    public static SearchResults transformToRuntimeSearchResults(
            AutowireCapableBeanFactory autowireCapableBeanFactory,
            SearchRequest searchRequest,
            Repository repository,
            com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults) {
        // Uses ConfluenceSearchResultItem as the default item type.
        return transformToRuntimeSearchResults(autowireCapableBeanFactory, searchRequest, repository, confluenceSearchResults,
                ConfluenceSearchResultItem::new);
    }

    public static SearchResults transformToRuntimeSearchResults(
            AutowireCapableBeanFactory autowireCapableBeanFactory,
            SearchRequest searchRequest,
            Repository repository,
            com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults,
            SearchResultItemCreator searchResultItemCreator) {
        // Created per call and shared by every item and by ConfluenceSearchResults, so a
        // highlighting change made through it reaches all of them.
        SearchResultFormatter formatter = new SearchResultFormatterImpl();
        List<SearchResultItem> results = transformResultItems(
                autowireCapableBeanFactory,
                confluenceSearchResults.getAll(),
                formatter,
                repository,
                searchResultItemCreator);
        // The total passed on is Confluence's unfiltered results count, not results.size(), which
        // only covers the current page.
        ConfluenceSearchResults searchResults = new ConfluenceSearchResults(searchRequest, results,
                confluenceSearchResults.getUnfilteredResultsCount(), formatter, confluenceSearchResults);
        // Autowiring happens after construction, so dependencies are injected only after the
        // constructor has run.
        autowireCapableBeanFactory.autowireBean(searchResults);
        return searchResults;
    }

    private static List<SearchResultItem> transformResultItems(
            AutowireCapableBeanFactory autowireCapableBeanFactory,
            List<SearchResult> rawResults,
            SearchResultFormatter formatter,
            Repository repository,
            SearchResultItemCreator searchResultItemCreator) {
        // Sized to the raw list; the loop keeps Confluence's relevance order.
        List<SearchResultItem> searchResultItems = new ArrayList<>(rawResults.size());
        for (SearchResult rawResult : rawResults) {
            SearchResultItem searchResultItem = searchResultItemCreator.newSearchResultItem(rawResult, formatter, repository);
            // Each item is autowired before it is added, so every item in the returned list has
            // its dependencies injected.
            autowireCapableBeanFactory.autowireBean(searchResultItem);
            searchResultItems.add(searchResultItem);
        }
        return searchResultItems;
    }

    /**
     * Lets callers build their own SearchResultItem subtype from a raw result, the shared
     * formatter and the repository.
     */
    public interface SearchResultItemCreator {
        SearchResultItem newSearchResultItem(SearchResult rawResult, SearchResultFormatter formatter, Repository repository);

    }
}
