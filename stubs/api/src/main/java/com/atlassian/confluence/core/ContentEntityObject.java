// Stand-in for the host's content entity (pages, blog posts, space descriptions).
package com.atlassian.confluence.core;

public abstract class ContentEntityObject {
}
