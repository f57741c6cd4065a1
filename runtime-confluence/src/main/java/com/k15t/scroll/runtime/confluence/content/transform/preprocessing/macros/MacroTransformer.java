/*
 * Rewrites macros in Confluence storage content. transform hands the content to
 * XhtmlContent.updateMacroDefinitions with this object as updater, so update runs for each macro
 * found. update requests web resources some macros need, transforms the rich-text body of cache
 * macros again, and then passes the definition to the Confluence-specific handler.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.RuntimeTransformer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

public class MacroTransformer implements RuntimeTransformer, MacroDefinitionUpdater {

  /**
   * Keyed by lowercased macro name; with the single entry below, only a jira macro adds web
   * resources to the page.
   */
  private static final Map<String, List<String>> REQUIRED_MACRO_RESOURCES = new HashMap<>();

  static {
    REQUIRED_MACRO_RESOURCES.put("jira",
        Arrays.asList("confluence.extra.jira:common-resources",
           "confluence.extra.jira:jira-issues-view-mode-resources"));
  }

  private static final String MACRO_ID_LIST = "macroIdList";


  @Autowired
  private XhtmlContent xhtmlContent;
  @Autowired
  private PageBuilderService pageBuilderService;

  @Nullable
  private ConfluenceContentTransformationHandler handler;
  private ConversionContext conversionContext;


  public MacroTransformer(@Nullable ContentTransformationHandler handler,
                          ConversionContext conversionContext) {
    // Any handler that is not a ConfluenceContentTransformationHandler is stored as null, which
    // makes transform return its input unchanged.
    this.handler = (handler instanceof ConfluenceContentTransformationHandler) ? (ConfluenceContentTransformationHandler) handler : null;
    this.conversionContext = conversionContext;
  }


  @Override
  public String transform(String content) {
    if (handler != null) {
      try {
        // The set sits in the context only while updateMacroDefinitions runs; the finally block
        // removes it even if the conversion throws.
        conversionContext.setProperty(MACRO_ID_LIST, new ListImplementingHashSet<String>());
        content = xhtmlContent.updateMacroDefinitions(content, conversionContext, this);
      } catch (XhtmlException e) {
        throw new RuntimeException(e);
      } finally {
        conversionContext.removeProperty(MACRO_ID_LIST);
      }
    }
    return content;
  }


  @Override
  public MacroDefinition update(MacroDefinition macroDefinition) {
    if (macroDefinition == null) {
      return null;
    }
    // Lowercasing makes the resource lookup ignore case, so a macro named JIRA also pulls in both
    // jira resources; the cache check below compares the exact name.
    String name = macroDefinition.getName().toLowerCase();
    List<String> resourceKeys = REQUIRED_MACRO_RESOURCES.get(name);
    if (resourceKeys != null) {
      for (String moduleCompleteKey : resourceKeys) {
        pageBuilderService.assembler().resources().requireWebResource(moduleCompleteKey);
      }
    }


    if (this.handler != null) {
      // Macros nested in a cache macro are updated first, so the handler receives a body whose
      // inner macros were already processed.
      if ("cache".equals(macroDefinition.getName())) {
        updateMacrosInBody(macroDefinition);
      }
      macroDefinition = this.handler.updateMacroDefinition(macroDefinition);
    }
    return macroDefinition;
  }


  @SuppressWarnings("unchecked")
  private void updateMacrosInBody(MacroDefinition macroDefinition) {
    MacroBody body = macroDefinition.getBody();
    if (body instanceof RichTextMacroBody) {
      String bodyText = Streamables.writeToString(body.getBodyStream());
      // Recursive call: the body text takes the same transform and update path as the page
      // content.
      bodyText = transform(bodyText);
      // The rebuilt body holds the transformed text as its transform stream, with an empty storage
      // stream.
      body = RichTextMacroBody.withStorageAndTransform(Streamables.empty(), Streamables.from(bodyText));
      macroDefinition.setBody(body);
    }
  }
}
