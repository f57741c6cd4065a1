package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.PartialList;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.repository.confluence.permission.ConfluenceRepoPermissionHelper;
import com.k15t.scroll.repository.confluence.permission.PermissionHelper;
import com.k15t.scroll.repository.confluence.search.SearchUtil;
import com.k15t.scroll.repository.confluence.search.SiteSearchFactory;
import com.k15t.scroll.repository.confluence.transform.ConfluenceLinkResolver;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.security.Principal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * The simple Confluence implementation of a {@link Repository} object that takes care of reading and searching through Confluence spaces.
 *
 * <p>A Confluence repository is essentially a Confluence space. Its key is the key of the Confluence space.
 *
 * <p>Optionally, the latest revision of content can be enforced instead of the revision that is requested.
 */
public class SimpleConfluenceRepository implements Repository, ReferenceResolver {

  /**
   * A key is an optional leading "~" followed by one or more ASCII letters or digits. For example,
   * "DOC" and "~abc" match, while "my-space" and "" do not.
   */
  private static final Pattern SPACE_KEY_PATTERN = Pattern.compile("~?[A-Za-z0-9]+");

  @Autowired
  private AttachmentManager attachmentManager;
  @Autowired
  private AutowireCapableBeanFactory autowireCapableBeanFactory;
  @Autowired
  private LabelManager labelManager;
  @Autowired
  private PageManager pageManager;
  @Autowired
  private SearchManager searchManager;
  @Autowired
  private SpaceManager spaceManager;
  @Autowired
  private SimpleConfluenceContentTransformer contentTransformer;
  @Autowired
  private SiteSearchFactory siteSearchFactory;

  private final Space space;
  private final boolean enforceLatestRevisions;
  private PermissionHelper permissionHelper;
  private ConfluenceLinkResolver confluenceLinkResolver;

  /**
   * Instantiates a new SimpleConfluenceRepository.
   *
   * @param space space, that is the repository
   * @param enforceLatestRevisions if true, the latest revision of content is used
   */
  public SimpleConfluenceRepository(Space space, boolean enforceLatestRevisions) {
    this.space = space;
    this.enforceLatestRevisions = enforceLatestRevisions;
  }

  @PostConstruct
  public void initialize() {
    // This runs only after field injection, because both helpers are built through
    // autowireCapableBeanFactory. Until it has run, hasPermission and the link lookups have
    // nothing to call.
    this.permissionHelper = wire(new ConfluenceRepoPermissionHelper());
    this.confluenceLinkResolver = autowireCapableBeanFactory.createBean(ConfluenceLinkResolver.class);
  }

  /**
   * Gets the home page.
   *
   * @return home page Content or null if not defined.
   */
  public Content getHomePage() {
    Page homePage = space.getHomePage();
    if (homePage != null) {
      return getContent(homePage.getIdAsString());
    } else {
      return null;
    }
  }

  /**
   * Gets the Content for this id.
   *
   * @param id id of the Content to get
   * @return the Content belonging to the given id, which can be the space description, a {@link Page} or a {@link BlogPost},
   *         or null if it is an inappropriate kind.
   */
  @Override
  public Content getContent(String id) {
    // A null or non-numeric id becomes -1 instead of throwing, so a malformed id falls through to
    // the lookups below.
    long numericId = NumberUtils.toLong(id, -1);

    SpaceDescription spaceDescription = space.getDescription();
    // The space description is matched by id before any page lookup, and it is returned without
    // the revision, deleted or draft checks.
    if (spaceDescription != null && numericId == spaceDescription.getId()) {
      return wire(new ConfluenceSpaceDescription(spaceDescription, this));
    }

    // The latest revision is substituted before the checks below, so the deleted, draft and type
    // tests judge the revision that will be returned.
    final AbstractPage abstractPage = Optional.ofNullable(pageManager.getAbstractPage(numericId))
        .map(this::toLatestRevisionIfEnforced)
        .orElse(null);
    // Space membership is always judged on the latest version. A revision is rejected once its
    // content has moved out of this space, even if that revision was written here.
    if (abstractPage == null || abstractPage.isDeleted() || abstractPage.isDraft()
        || !abstractPage.getLatestVersion().isInSpace(space)) {
      return null;
    }

    if (abstractPage instanceof Page) {
      return createPage((Page) abstractPage);
    } else if (abstractPage instanceof BlogPost) {
      return createBlogPost((BlogPost) abstractPage);
    }

    // An AbstractPage that is neither a Page nor a BlogPost yields null.
    return null;
  }

  private AbstractPage toLatestRevisionIfEnforced(AbstractPage abstractPage) {
    // With enforcement off, the requested revision is returned unchanged, and null stays null.
    return enforceLatestRevisions && abstractPage != null ? abstractPage.getLatestVersion() : abstractPage;
  }

  /**
   * Gets page by title.
   *
   * @param linkTitle title of page
   * @return the Page or NULL if it doesn't exist
   */
  public Content getPage(String linkTitle) {
    return Optional.ofNullable(pageManager.getPage(space.getKey(), linkTitle))
        .map(this::toLatestRevisionIfEnforced)
        .map(Page.class::cast)
        .map(this::createPage)
        .orElse(null);
  }

  /**
   * Gets BlogPost by title and date.
   *
   * @param linkTitle   title of BlogPost
   * @param postingDate date of posting
   * @return the BlogPost or NULL if it doesn't exist
   */
  public Content getBlogPost(String linkTitle, LocalDate postingDate) {
    // The day is pinned to 12:00 UTC, twelve hours from either midnight. A time-zone shift of less
    // than 12 hours therefore keeps the same calendar day.
    Calendar postingDateCal = GregorianCalendar.from(postingDate.atStartOfDay(ZoneOffset.UTC).plusHours(12));
    return Optional.ofNullable(pageManager.getBlogPost(space.getKey(), linkTitle, postingDateCal))
        .map(this::toLatestRevisionIfEnforced)
        .map(BlogPost.class::cast)
        .map(this::createBlogPost)
        .orElse(null);
  }

  /**
   * Gets the key of repository, which is the key of the Confluence space
   *
   * @return the repository key
   */
  @Override
  public String getKey() {
    return space.getKey();
  }

  /**
   * Gets the name of repository, which is the name of the Confluence space
   *
   * @return repository name
   */
  public String getName() {
    return space.getName();
  }

  /**
   * Gets the properties of the repository.
   *
   * @return a Map with String keys and Object values
   */
  public Map<String, Object> getProperties() {
    return Collections.emptyMap();
  }

  /**
   * Performs a content search with the provided search request.
   *
   * @param searchRequest search request that defines the search
   * @return search results for the provided search request
   */
  public SearchResults search(SearchRequest searchRequest) throws SearchException {
    try {
      // Both the conversion and the search may throw. All three exception types below are rethrown
      // as SearchException, so callers handle a single checked type.
      ISearch search = SearchUtil.convertToConfluenceSearch(searchRequest, spaceManager, siteSearchFactory);

      // execute search
      com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults = searchManager
          .search(search);

      return SearchUtil.transformToRuntimeSearchResults(autowireCapableBeanFactory, searchRequest, this, confluenceSearchResults);
    } catch (IllegalArgumentException e) {
      throw new SearchException(e);
    } catch (InvalidSearchException e) {
      throw new SearchException(e);
    } catch (IllegalStateException e) {
      // An IllegalStateException is wrapped in a new one whose message points at unescaped special
      // characters. The original exception is kept as its cause.
      throw new SearchException(
          new IllegalStateException("Something went wrong with the search. Please check if special characters were properly escaped.", e));
    }
  }

  /**
   * Checks what permission the user of the principal object has considering this repository
   * and the ContentPermission.
   *
   * @param user              A principal object defining a user
   * @param contentPermission A contentPermission
   * @return boolean whether user has permission for this repository and content permission
   */
  @Override
  public boolean hasPermission(Principal user, ContentPermission contentPermission) {
    return this.permissionHelper.hasPermission(this, user, contentPermission);
  }

  /**
   * Gets the content for the provided link.
   *
   * @param link link which defines the content
   * @return content for the link, can be either {@link Page} or {@link BlogPost} or null if it is an inappropriate kind or doesn't exist.
   */
  public Content getContentForLink(String link) {
    Content content = null;

    // This path only compares the space key of the resolved object. The deleted, draft and
    // latest-version space checks that getContent applies are not repeated here.
    final AbstractPage confluenceContent = Optional.ofNullable(confluenceLinkResolver.getAbstractPageForLink(link))
        .map(this::toLatestRevisionIfEnforced)
        .orElse(null);
    if (confluenceContent != null && isInSpace(confluenceContent)) {
      if (confluenceContent instanceof Page) {
        content = createPage((Page) confluenceContent);
      } else if (confluenceContent instanceof BlogPost) {
        content = createBlogPost((BlogPost) confluenceContent);
      }
    }

    return content;
  }

  private boolean isInSpace(AbstractPage confluenceContent) {
    return this.space.getKey().equals(confluenceContent.getSpaceKey());
  }

  private boolean isInSpace(Attachment confluenceAttachment) {
    final Space attachmentSpace = confluenceAttachment.getSpace();
    // An attachment without a space counts as outside this repository.
    return attachmentSpace != null && this.space.getKey().equals(attachmentSpace.getKey());
  }

  /**
   * Gets the attachment for the provided link.
   *
   * @param link link for the attachment
   * @return attachment for the link or null if doesn't exist.
   */
  public com.k15t.scroll.runtime.api.content.repository.Attachment getAttachmentForLink(String link) {
    ConfluenceAttachment attachment = null;

    Attachment confluenceAttachment = confluenceLinkResolver.getAttachmentForLink(link);
    if (confluenceAttachment != null && isInSpace(confluenceAttachment)) {
      // The owning container decides the wrapper type, and any other container yields null. The
      // container is wrapped as returned, without toLatestRevisionIfEnforced.
      ContentEntityObject content = confluenceAttachment.getContainer();
      if (content instanceof Page) {
        Content page = createPage((Page) content);
        attachment = new ConfluenceAttachment(confluenceAttachment, page, this.attachmentManager);
      } else if (content instanceof BlogPost) {
        Content blogPost = createBlogPost((BlogPost) content);
        attachment = new ConfluenceAttachment(confluenceAttachment, blogPost, this.attachmentManager);
      }
    }

    return attachment;
  }

  private ConfluenceBlogPost createBlogPost(BlogPost content) {
    return wire(new ConfluenceBlogPost(content, this, this, permissionHelper, contentTransformer));
  }

  private ConfluencePage createPage(Page content) {
    return wire(new ConfluencePage(content, this, this, permissionHelper, contentTransformer));
  }

  public Space getSpace() {
    return space;
  }

  private <T> T wire(T obj) {
    this.autowireCapableBeanFactory.autowireBean(obj);
    // Each instance gets its own bean name built from the class name and its identity hash.
    // initializeBean also runs any @PostConstruct method on the object.
    this.autowireCapableBeanFactory.initializeBean(obj, obj.getClass().getName() + System.identityHashCode(obj));

    return obj;
  }

  static boolean isValidRepositoryKey(String repositoryKey) {
    return repositoryKey != null && SPACE_KEY_PATTERN.matcher(repositoryKey).matches();
  }

  /**
   * Gets all labels that are on a page at least once in the Space
   */
  public List<String> getAllContentLabels() {
    // An empty list is returned, never null, when labelManager returns null or no labels.
    return getLabelNames(this.labelManager.getLabelsInSpace(this.space.getKey()));
  }

  /**
   * Gets labels from team label list
   */
  public List<String> getLabels() {
    return getLabelNames(this.labelManager.getTeamLabelsForSpace(this.space.getKey()));
  }

  public List<Content> getContentByLabel(String label) {
    List<Content> contentList = new ArrayList<>();

    // get all content in the space that has the label
    final Label confluenceLabel = this.labelManager.getLabel(label, Namespace.GLOBAL);
    // Offset 0 with a limit of Integer.MAX_VALUE requests every match. Only labels in the global
    // namespace are looked up.
    PartialList<ContentEntityObject> confluenceContentList = this.labelManager.getContentInSpaceForLabel(0, Integer.MAX_VALUE, this.space.getKey(), confluenceLabel);

    // convert each confluence content to runtime content
    for (final ContentEntityObject item : confluenceContentList.getList()) {
      // Each hit goes back through getContent, so revision enforcement, deleted, draft and space
      // checks apply. Hits that are not pages or blog posts are dropped.
      final Content content = this.getContent(item.getIdAsString());
      if (content != null) {
        contentList.add(content);
      }
    }

    return contentList;
  }

  private List<String> getLabelNames(List<Label> labels) {
    List<String> repoLabels = new ArrayList<>();

    // A null or empty input gives a new, empty, modifiable list.
    if (labels != null && !labels.isEmpty()) {
      for (final Label label : labels) {
        repoLabels.add(label.getName());
      }
      return repoLabels;
    } else {
      return repoLabels;
    }
  }
}
