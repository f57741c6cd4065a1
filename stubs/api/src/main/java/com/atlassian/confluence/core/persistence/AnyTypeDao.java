// Stand-in for the host's entity access object.
package com.atlassian.confluence.core.persistence;

public interface AnyTypeDao {
}
