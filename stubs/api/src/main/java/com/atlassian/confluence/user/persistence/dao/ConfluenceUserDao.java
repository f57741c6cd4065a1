// Stand-in for the host's user access object.
package com.atlassian.confluence.user.persistence.dao;

public interface ConfluenceUserDao {
}
