// Stand-in for the host's sort by relevance (the only order the stand-in search knows: most matched words first).
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class RelevanceSort implements SearchSort {
}
