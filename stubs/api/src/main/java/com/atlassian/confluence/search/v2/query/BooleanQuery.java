// Stand-in for the host's boolean query: all must clauses, no must-not clause, and (without must clauses) a should clause.
// A query of must-not clauses only matches what none of them matches.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BooleanQuery implements SearchQuery {

    private final List<SearchQuery> must = new ArrayList<>();
    private final List<SearchQuery> should = new ArrayList<>();
    private final List<SearchQuery> mustNot = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        // Only this stub tests content item by item; the host's query is evaluated by its search
        // index.
        return must.stream().allMatch(q -> q.matches(content)) && mustNot.stream().noneMatch(q -> q.matches(content))
                && (!must.isEmpty() || should.stream().anyMatch(q -> q.matches(content)) || should.isEmpty() && !mustNot.isEmpty());
    }

    /** The words of the must and should clauses. */
    @Override
    public List<String> words() throws InvalidSearchException {
        List<String> words = new ArrayList<>();
        for (SearchQuery query : must) {
            words.addAll(query.words());
        }
        for (SearchQuery query : should) {
            words.addAll(query.words());
        }
        return words;
    }

    public static class Builder {

        private final BooleanQuery query = new BooleanQuery();

        public Builder addMust(SearchQuery... queries) {
            return addMust(Arrays.asList(queries));
        }

        public Builder addMust(Collection<? extends SearchQuery> queries) {
            query.must.addAll(queries);
            return this;
        }

        public Builder addShould(SearchQuery... queries) {
            return addShould(Arrays.asList(queries));
        }

        public Builder addShould(Collection<? extends SearchQuery> queries) {
            query.should.addAll(queries);
            return this;
        }

        public Builder addMustNot(SearchQuery... queries) {
            return addMustNot(Arrays.asList(queries));
        }

        public Builder addMustNot(Collection<? extends SearchQuery> queries) {
            query.mustNot.addAll(queries);
            return this;
        }

        public BooleanQuery build() {
            // Each build returns this same instance, so later adds still change it, unlike the
            // host, whose builder makes a new query.
            return query;
        }

    }

}
