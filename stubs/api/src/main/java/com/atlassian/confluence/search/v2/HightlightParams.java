// Stand-in for the host's highlight request: the words of its query get wrapped in prefix and postfix.
package com.atlassian.confluence.search.v2;

public interface HightlightParams {

    SearchQuery getQuery();

    String getPrefix();

    String getPostfix();

}
