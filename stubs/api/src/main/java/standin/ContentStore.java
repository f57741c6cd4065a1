// Stand-in for the host's content store: users, spaces, permissions, pages, blog posts, attachments (as version chains),
// labels and workflow states, held in memory; hands out the managers over them.
package standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.PartialList;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionHelper;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.user.User;
import com.comalatech.workflow.model.State;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds users, spaces, grants, content and workflow states in plain maps and serves them through
 * every manager interface it implements, so anything the add methods put in is seen at once by
 * each lookup. Unlike Confluence, which keeps these in its database, nothing here outlasts the
 * object. One counter hands out the ids of space descriptions, pages, blog posts and attachments
 * alike.
 */
public class ContentStore implements SpaceManager, PermissionManager, UserManager, UserAccessor, ConfluenceUserDao,
        PersonalInformationManager, PageManager, AttachmentManager, LabelManager, ContentPropertyManager, AnyTypeDao {

    private final Map<String, ConfluenceUser> users = new HashMap<>();
    private final Set<String> admins = new HashSet<>();
    private final Map<String, Space> spaces = new HashMap<>();
    private final Set<String> grants = new HashSet<>();
    final Map<Long, ContentEntityObject> contents = new HashMap<>();
    private final Map<ContentEntityObject, byte[]> data = new HashMap<>();
    private final Map<Long, Set<String>> viewers = new HashMap<>();
    private final Map<String, List<Label>> teamLabels = new HashMap<>();
    final Map<Long, List<State>> states = new HashMap<>();
    private long nextId = 1;

    public ConfluenceUser addUser(String name, boolean siteAdmin) {
        ConfluenceUser user = new ConfluenceUser(name);
        users.put(name, user);
        if (siteAdmin) {
            admins.add(name);
        }
        return user;
    }

    public Space addSpace(String key, String name, String descriptionBody) {
        Space space = new Space(key, name);
        SpaceDescription description = add(new SpaceDescription(nextId++, space));
        description.addVersion(0, descriptionBody, null, null, new Date());
        space.setDescription(description);
        spaces.put(key, space);
        return space;
    }

    /** Grants a permission in a space to a user, or with a null user name to everyone, anonymous users included. */
    public void grant(String spaceKey, String userName, Permission permission) {
        // A null user name goes into the key as the text null, which is what hasPermission looks
        // for when it checks the grant to everyone.
        grants.add(spaceKey + "/" + userName + "/" + permission);
    }

    public Page addPage(String spaceKey, Page parent, int position, String title, boolean draft, boolean deleted) {
        return add(new Page(nextId++, title, getSpace(spaceKey), parent, position, draft, deleted));
    }

    public BlogPost addBlogPost(String spaceKey, String title, boolean draft, boolean deleted) {
        return add(new BlogPost(nextId++, title, getSpace(spaceKey), draft, deleted));
    }

    /** Adds a version (the first one, or one after the latest) to a page or blog post; the first one's date is its creation date. */
    public void addVersion(AbstractPage page, String body, String comment, String author, Date date) {
        ContentEntityObject old = page.addVersion(nextId, body, comment, users.get(author), date);
        if (old != null) {
            add(old);
            nextId++;
        }
    }

    public void setHomePage(String spaceKey, Page page) {
        getSpace(spaceKey).setHomePage(page);
    }

    /** Lets the user view the page (and its descendants); once restricted, only the users named this way (and site admins) may. */
    public void restrictView(AbstractPage page, String userName) {
        // Restrictions are keyed by the id of the latest version, and mayView checks that id on
        // the page and on each of its parents in turn.
        viewers.computeIfAbsent(page.getLatestVersion().getId(), id -> new HashSet<>()).add(userName);
    }

    /** Adds a global label. */
    public void addLabel(ContentEntityObject content, String name) {
        content.getLabels().add(new Label(name, Namespace.GLOBAL));
    }

    public void addTeamLabel(String spaceKey, String name) {
        teamLabels.computeIfAbsent(spaceKey, k -> new ArrayList<>()).add(new Label(name, Namespace.TEAM));
    }

    /** Attaches a file, or a new version of it when the container has a file of that name. */
    public Attachment addAttachment(ContentEntityObject container, String fileName, String mediaType, byte[] bytes, String comment,
            String author, Date date) {
        Attachment attachment = getAttachment(container, fileName);
        if (attachment == null) {
            attachment = add(new Attachment(nextId++, fileName, mediaType, container.getLatestVersion()));
        }
        ContentEntityObject old = attachment.addVersion(nextId, null, comment, users.get(author), date);
        if (old != null) {
            // The bytes held so far move to the older version before the new bytes replace them
            // under the attachment.
            data.put(add(old), data.get(attachment));
            nextId++;
        }
        data.put(attachment, bytes);
        return attachment;
    }

    /** Adds a workflow state of a page or blog post; its states are kept in ascending order of content version. */
    public void addState(AbstractPage page, String name, boolean published, int contentVersion, Date date) {
        List<State> list = states.computeIfAbsent(page.getLatestVersion().getId(), id -> new ArrayList<>());
        list.add(new State(name, published, contentVersion, date));
        list.sort(Comparator.comparingInt(State::getContentVersion));
    }

    /** The manager stand-ins, for the host to register as singletons. */
    public Collection<Object> services() {
        return List.of(this, new PermissionHelper(this), new Search(this), new Workflows(this));
    }

    <T extends ContentEntityObject> T add(T content) {
        contents.put(content.getId(), content);
        return content;
    }

    @Override
    public Space getSpace(String spaceKey) {
        return spaces.get(spaceKey);
    }

    /** Site admins may do everything; others what the space grants them (ADMINISTER grants all) or everyone. */
    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (isConfluenceAdministrator(user)) {
            return true;
        }
        Space space = target instanceof Space ? (Space) target
                : target instanceof ContentEntityObject ? ((ContentEntityObject) target).getSpace() : null;
        if (target instanceof ContentEntityObject && !mayView(user, (ContentEntityObject) target)) {
            return false;
        }
        return space != null && Stream.of(permission, Permission.ADMINISTER).anyMatch(p -> grants.contains(space.getKey() + "/null/" + p)
                || user != null && grants.contains(space.getKey() + "/" + user.getName() + "/" + p));
    }

    private boolean mayView(User user, ContentEntityObject content) {
        content = content.getLatestVersion();
        if (content instanceof Attachment) {
            content = ((Attachment) content).getContainer();
        }
        for (ContentEntityObject c = content; c != null; c = c instanceof Page ? ((Page) c).getParent() : null) {
            Set<String> names = viewers.get(c.getId());
            if (names != null && (user == null || !names.contains(user.getName()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        return user != null && admins.contains(user.getName());
    }

    @Override
    public boolean isAdmin(UserKey userKey) {
        return userKey != null && admins.contains(userKey.getStringValue());
    }

    @Override
    public ConfluenceUser getUserByName(String name) {
        return users.get(name);
    }

    /** The latest versions of the content items of a type that are neither drafts nor deleted. */
    <T extends ContentEntityObject> Stream<T> live(Class<T> type) {
        return contents.values().stream().filter(c -> type.isInstance(c) && c.isLatestVersion()
                && !(c instanceof AbstractPage && (((AbstractPage) c).isDraft() || ((AbstractPage) c).isDeleted()))).map(type::cast);
    }

    @Override
    public AbstractPage getAbstractPage(long id) {
        ContentEntityObject content = contents.get(id);
        return content instanceof AbstractPage ? (AbstractPage) content : null;
    }

    @Override
    public Page getPage(String spaceKey, String title) {
        return live(Page.class).filter(p -> p.getSpaceKey().equals(spaceKey) && p.getTitle().equals(title)).findFirst().orElse(null);
    }

    @Override
    public BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
        LocalDate date = LocalDate.ofInstant(day.toInstant(), ZoneOffset.UTC);
        return live(BlogPost.class).filter(b -> b.getSpaceKey().equals(spaceKey) && b.getTitle().equals(title)
                && LocalDate.ofInstant(b.getCreationDate().toInstant(), ZoneOffset.UTC).equals(date)).findFirst().orElse(null);
    }

    @Override
    public BlogPost findPreviousBlogPost(BlogPost blogPost) {
        return neighbour(blogPost, -1);
    }

    @Override
    public BlogPost findNextBlogPost(BlogPost blogPost) {
        return neighbour(blogPost, 1);
    }

    private BlogPost neighbour(BlogPost blogPost, int step) {
        List<BlogPost> posts = live(BlogPost.class).filter(b -> b.isInSpace(blogPost.getSpace()))
                .sorted(Comparator.comparing(BlogPost::getCreationDate).thenComparing(BlogPost::getId)).collect(Collectors.toList());
        int i = posts.indexOf(blogPost.getLatestVersion()) + step;
        // The check i - step >= 0 means a post that is not in the list, for which indexOf gives
        // -1, has no neighbour either way; e.g. with step 1, i is 0 but i - step is -1.
        return i >= 0 && i < posts.size() && i - step >= 0 ? posts.get(i) : null;
    }

    @Override
    public AbstractPage getPageByVersion(AbstractPage page, int version) {
        return (AbstractPage) versions(page).stream().filter(v -> v.getVersion() == version).findFirst().orElse(null);
    }

    private List<ContentEntityObject> versions(ContentEntityObject content) {
        return contents.values().stream().filter(c -> c.getLatestVersion() == content.getLatestVersion())
                .sorted(Comparator.comparingInt(ContentEntityObject::getVersion)).collect(Collectors.toList());
    }

    @Override
    public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
        return contents.values().stream().filter(c -> c instanceof Attachment && c.isLatestVersion()
                        && ((Attachment) c).getContainer() == content.getLatestVersion())
                .map(Attachment.class::cast).sorted(Comparator.comparing(Attachment::getFileName)).collect(Collectors.toList());
    }

    @Override
    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        return getLatestVersionsOfAttachments(content).stream().filter(a -> a.getFileName().equals(fileName)).findFirst().orElse(null);
    }

    @Override
    public List<Attachment> getAllVersions(Attachment attachment) {
        return versions(attachment).stream().map(Attachment.class::cast).collect(Collectors.toList());
    }

    @Override
    public InputStream getAttachmentData(Attachment attachment) {
        return new ByteArrayInputStream(data.get(attachment));
    }

    private Stream<ContentEntityObject> liveInSpace(String spaceKey) {
        return live(ContentEntityObject.class).filter(c -> Objects.equals(c.getSpaceKey(), spaceKey));
    }

    @Override
    public List<Label> getLabelsInSpace(String spaceKey) {
        return liveInSpace(spaceKey).flatMap(c -> c.getLabels().stream()).distinct()
                .sorted(Comparator.comparing(Label::getName)).collect(Collectors.toList());
    }

    @Override
    public List<Label> getTeamLabelsForSpace(String spaceKey) {
        return teamLabels.getOrDefault(spaceKey, List.of());
    }

    @Override
    public Label getLabel(String name, Namespace namespace) {
        Label label = new Label(name, namespace);
        return Stream.concat(contents.values().stream().flatMap(c -> c.getLabels().stream()),
                teamLabels.values().stream().flatMap(List::stream)).anyMatch(label::equals) ? label : null;
    }

    @Override
    public PartialList<ContentEntityObject> getContentInSpaceForLabel(int offset, int max, String spaceKey, Label label) {
        return new PartialList<>(liveInSpace(spaceKey).filter(c -> c.getLabels().contains(label))
                .sorted(Comparator.comparingLong(ContentEntityObject::getId)).skip(offset).limit(max).collect(Collectors.toList()));
    }

}
