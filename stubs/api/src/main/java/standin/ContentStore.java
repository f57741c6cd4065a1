// Stand-in for the host's content store: users, spaces and their permissions, held in memory; hands out the managers over them.
package standin;

import com.atlassian.confluence.core.ContentEntityObject;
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

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class ContentStore implements SpaceManager, PermissionManager, UserManager, UserAccessor, ConfluenceUserDao,
        PersonalInformationManager {

    private final Map<String, ConfluenceUser> users = new HashMap<>();
    private final Set<String> admins = new HashSet<>();
    private final Map<String, Space> spaces = new HashMap<>();
    private final Set<String> grants = new HashSet<>();
    final Map<Long, ContentEntityObject> contents = new HashMap<>();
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
        grants.add(spaceKey + "/" + userName + "/" + permission);
    }

    /** The manager stand-ins, for the host to register as singletons. */
    public Collection<Object> services() {
        return List.of(this, new PermissionHelper(this));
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
        return space != null && Stream.of(permission, Permission.ADMINISTER).anyMatch(p -> grants.contains(space.getKey() + "/null/" + p)
                || user != null && grants.contains(space.getKey() + "/" + user.getName() + "/" + p));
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

}
