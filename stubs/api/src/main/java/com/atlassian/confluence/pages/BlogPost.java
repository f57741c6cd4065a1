// Stand-in for the host's blog post: posted on the creation date of its first version.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

public class BlogPost extends AbstractPage {

    public BlogPost(long id, String title, Space space, boolean draft, boolean deleted) {
        super(id, title, space, draft, deleted);
    }

    @Override
    public String getType() {
        return "blogpost";
    }

}
