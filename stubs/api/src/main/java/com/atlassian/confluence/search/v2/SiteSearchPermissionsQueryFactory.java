// Stand-in for the host's search permissions query factory.
package com.atlassian.confluence.search.v2;

public interface SiteSearchPermissionsQueryFactory {

    /** A query keeping what the current user may view. */
    SearchQuery create();

}
