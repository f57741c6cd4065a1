// Stand-in for the host's content entity (pages, blog posts, attachments, space descriptions): one version of a content item.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ContentEntityObject implements Cloneable {

    private long id;
    private final String title;
    private final Space space;
    private int version;
    private String body;
    private String versionComment;
    private ConfluenceUser creator;
    private ConfluenceUser lastModifier;
    private Date creationDate;
    private Date lastModificationDate;
    private ContentEntityObject latest = this;
    private final List<Label> labels = new ArrayList<>();

    protected ContentEntityObject(long id, String title, Space space) {
        this.id = id;
        this.title = title;
        this.space = space;
    }

    /**
     * Records a new version (for the store). The state so far stays as an older version under oldVersionId and is
     * returned; the first version returns null.
     */
    public ContentEntityObject addVersion(long oldVersionId, String body, String comment, ConfluenceUser author, Date date) {
        ContentEntityObject old = null;
        if (version == 0) {
            creator = author;
            creationDate = date;
        } else {
            try {
                old = (ContentEntityObject) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            old.id = oldVersionId;
        }
        version++;
        this.body = body;
        versionComment = comment;
        lastModifier = author;
        lastModificationDate = date;
        return old;
    }

    /** The content type as search knows it ("page", "blogpost", "attachment", "spacedesc"). */
    public abstract String getType();

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return Long.toString(id);
    }

    public String getTitle() {
        return title;
    }

    public Space getSpace() {
        return space;
    }

    public String getSpaceKey() {
        return space != null ? space.getKey() : null;
    }

    public boolean isInSpace(Space other) {
        return other != null && other.getKey().equals(getSpaceKey());
    }

    public int getVersion() {
        return version;
    }

    public String getBodyAsString() {
        return body;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public ConfluenceUser getLastModifier() {
        return lastModifier;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public ContentEntityObject getLatestVersion() {
        return latest;
    }

    public boolean isLatestVersion() {
        return latest == this;
    }

    /** The labels of the content (shared by all its versions). */
    public List<Label> getLabels() {
        return latest.labels;
    }

    @Override
    public String toString() {
        return getType() + " " + id + " '" + title + "' v" + version;
    }

}
