// Stand-in for the host's search score functions.
package com.atlassian.confluence.search.v2.score;

public interface ScoreFunctionFactory {
}
