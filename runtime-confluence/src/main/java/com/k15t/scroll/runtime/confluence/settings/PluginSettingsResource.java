/*
 * Exposes plugin settings over REST under /settings/{spaceKey}. GET returns, for each plugin with
 * an enabled settings provider, its settings with current value, default, type, translated
 * description and options; POST stores one setting. Both run inside a transaction and check
 * permissions first. The global context key becomes a null space key before DefaultPluginSettings
 * is called, which then leaves out SPACE-scoped settings, while a real space key leaves out
 * GLOBAL-scoped ones.
 */
package com.k15t.scroll.runtime.confluence.settings;

import com.atlassian.confluence.security.PermissionHelper;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.k15t.scroll.runtime.confluence.api.settings.PluginSettingDef;
import com.k15t.scroll.runtime.confluence.settings.model.JsonPluginSettings;
import com.k15t.scroll.runtime.confluence.settings.model.JsonSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/settings")
public class PluginSettingsResource {

  @Inject
  private DefaultPluginSettings pluginSettings;
  @Inject
  private PluginAccessor pluginAccessor;
  @Inject
  private PermissionHelper permissionHelper;
  @Inject
  private SpaceManager spaceManager;
  @Inject
  private I18nResolver i18nResolver;
  @Inject
  private TransactionTemplate transactionTemplate;

  /**
   * Path value that stands for the global context; a request with it is treated as global, not as
   * a space with that key.
   */
  private static final String GLOBAL_KEY = ConfluenceBandanaContext.GLOBAL_CONTEXT.getContextKey();

  /**
   * Get all plugin settings for a certain context.
   *
   * @param spaceKey the key of the space, or the global context key if no space
   * @return available plugin settings
   */
  @GET
  @Path("/{spaceKey}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getSettings(@PathParam("spaceKey") String spaceKey) {

    // A refused permission check leaves the lambda through the WebApplicationException thrown by
    // sendForbiddenStatus, so no settings are read.
    return transactionTemplate.execute(() -> {
      checkPermissions(spaceKey);

      List<String> pluginKeys = pluginSettings.getRegisteredPlugins();
      // An Expires header at the epoch marks the JSON as already stale, so clients fetch it again
      // on each request.
      return Response.ok(createJsonPluginSettings(pluginKeys, GLOBAL_KEY.equals(spaceKey) ? null : spaceKey)).expires(new Date(0)).build();
    });
  }

  private void checkPermissions(String spaceKey) {
    ConfluenceUser user = AuthenticatedUserThreadLocal.get();
    // Any key other than the global one is treated as a space key; for example DOC requires
    // administer rights on space DOC.
    if (!GLOBAL_KEY.equals(spaceKey)) {
      if (!permissionHelper.canAdminister(user, spaceManager.getSpace(spaceKey))) {
        sendForbiddenStatus("User '" + user + "' does not have administration permissions for space '" + spaceKey + "'.");
      }
    } else {
      if (!permissionHelper.isConfluenceAdministrator(user)) {
        sendForbiddenStatus("User '" + user + "' is no Confluence Administrator.");
      }
    }
  }

  private void sendForbiddenStatus(String message) throws WebApplicationException {
    Map<String, String> body = new HashMap<>();
    body.put("title", "No Permissions");
    body.put("message", message);
    // Throwing lets checkPermissions stop the request from inside the transaction lambda; JAX-RS
    // sends the attached 403 response with the title and message map as JSON.
    throw new WebApplicationException(
        Response.status(Response.Status.FORBIDDEN)
            .type(MediaType.APPLICATION_JSON).entity(body)
            .build());
  }


  private List<JsonPluginSettings> createJsonPluginSettings(List<String> pluginKeys, String spaceKey) {
    List<JsonPluginSettings> plugins = new ArrayList<>();

    for (String pluginKey : pluginKeys) {
      // The display name is looked up from the plugin accessor for each registered plugin key.
      plugins.add(new JsonPluginSettings(
          pluginAccessor.getPlugin(pluginKey).getName(),
          pluginKey,
          createJsonSettingsForPlugin(pluginKey, spaceKey)));
    }

    return plugins;
  }

  private List<JsonSetting> createJsonSettingsForPlugin(String pluginKey, String spaceKey) {
    List<JsonSetting> settings = new ArrayList<>();

    for (PluginSettingDef pluginSetting : pluginSettings.getAvailablePluginSettings(pluginKey, spaceKey)) {
      // The value passed in is the stored one, or the definition's default if nothing is stored.
      JsonSetting setting = createJsonSetting(pluginSettings.get(pluginKey, pluginSetting, spaceKey), pluginSetting);

      settings.add(setting);
    }

    return settings;
  }

  private JsonSetting createJsonSetting(Object value, PluginSettingDef pluginSetting) {
    return new JsonSetting(
        pluginSetting.getKey(),
        value,
        pluginSetting.getDefaultValue(),
        pluginSetting.getSettingType().name(),
        i18nResolver.getText(pluginSetting.getdescriptionI18nKey()),
        pluginSetting.getOptions()
    );
  }

  /**
   * Save a single plugin setting for a certain plugin.
   *
   * @param spaceKey the key of the space or the global context key if no space
   * @param setting  the setting to save, POST body
   * @return response with status code
   */
  @POST
  @Path("/{spaceKey}")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response saveSetting(@PathParam("spaceKey") String spaceKey, Map<String, Object> setting) {
    return transactionTemplate.execute(() -> {
      checkPermissions(spaceKey);
      // The body is an untyped map read by the names pluginKey, key and value; a missing pluginKey
      // yields 400.
      final String pluginKey = (String) setting.get("pluginKey");
      if (pluginKey == null) {
        return Response.status(Response.Status.BAD_REQUEST).entity(Collections.singletonMap("error", "Invalid plugin key.")).expires(new Date(0)).build();
      }

      // Only settings visible in the requested scope can match, so a missing key or one defined
      // only for the other scope ends in 404.
      List<PluginSettingDef> availableSettings = pluginSettings.getAvailablePluginSettings(pluginKey,
          GLOBAL_KEY.equals(spaceKey) ? null : spaceKey);
      for (PluginSettingDef availableSetting : availableSettings) {
        if (availableSetting.getKey().equals(setting.get("key"))) {
          // Only the first definition with a matching key is saved; a null value or one equal to
          // the default removes the stored value, reverting it to the default.
          pluginSettings.set(pluginKey,
              availableSetting,
              setting.get("value"),
              GLOBAL_KEY.equals(spaceKey) ? null : spaceKey);

          return Response.ok().expires(new Date(0)).build();
        }
      }

      //if we reach this line, the setting could not be found
      return Response.status(Response.Status.NOT_FOUND).entity(Collections.singletonMap("error", "Specified setting not found.")).expires(new Date(0)).build();
    });
  }
}
