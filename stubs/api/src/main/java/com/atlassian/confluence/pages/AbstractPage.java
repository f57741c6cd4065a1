// Stand-in for the host's page or blog post: one version, with draft and deleted flags.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class AbstractPage extends ContentEntityObject {

    private final boolean draft;
    private final boolean deleted;

    protected AbstractPage(long id, String title, Space space, boolean draft, boolean deleted) {
        super(id, title, space);
        this.draft = draft;
        this.deleted = deleted;
    }

    public boolean isDraft() {
        return draft;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public AbstractPage getLatestVersion() {
        return (AbstractPage) super.getLatestVersion();
    }

    /** The path below the base URL: the display path of the latest version, the view-by-id path of an older one. */
    public String getUrlPath() {
        if (!isLatestVersion()) {
            return "/pages/viewpage.action?pageId=" + getId();
        }
        String date = this instanceof BlogPost
                ? DateTimeFormatter.ofPattern("yyyy/MM/dd/").withZone(ZoneOffset.UTC).format(getCreationDate().toInstant()) : "";
        return "/display/" + getSpaceKey() + "/" + date + URLEncoder.encode(getTitle(), StandardCharsets.UTF_8);
    }

}
