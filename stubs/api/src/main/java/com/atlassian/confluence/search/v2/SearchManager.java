// Stand-in for the host's search manager.
package com.atlassian.confluence.search.v2;

public interface SearchManager {

    SearchResults search(ISearch search) throws InvalidSearchException;

}
