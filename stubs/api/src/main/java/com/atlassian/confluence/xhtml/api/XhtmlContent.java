// Stand-in for the renderer: storage format to view format (runs the registered macros) and macro definition updates.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.macro.xhtml.MacroManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;

/**
 * Concrete here, whereas the host's XhtmlContent is an interface whose convertStorageToView also
 * declares XMLStreamException, which this stub never throws.
 */
public class XhtmlContent {

    private static final String MACRO = "ac:structured-macro";
    private static final String NAME = "ac:name";
    private static final String PARAMETER = "ac:parameter";
    private static final String RICH_TEXT_BODY = "ac:rich-text-body";
    private static final String PLAIN_TEXT_BODY = "ac:plain-text-body";

    private final MacroManager macroManager;

    public XhtmlContent(MacroManager macroManager) {
        this.macroManager = macroManager;
    }

    /**
     * Runs each macro registered in the MacroManager, innermost first, so a rich-text body is handed on in view
     * format. Macros of other names and all other markup stay as they are.
     */
    public String convertStorageToView(String storage, ConversionContext context) throws XhtmlException {
        Document document = parse(storage);
        List<Element> macros = new ArrayList<>(document.getElementsByTag(MACRO));
        Collections.reverse(macros);
        for (Element element : macros) {
            Macro macro = macroManager.getMacroByName(element.attr(NAME));
            if (macro != null) {
                MacroDefinition definition = toDefinition(element);
                String body = definition.getBody() != null ? Streamables.writeToString(definition.getBody().getBodyStream()) : "";
                String view;
                try {
                    view = macro.execute(definition.getParameters(), body, context);
                } catch (MacroExecutionException e) {
                    view = "<div class=\"error\">" + Entities.escape(String.valueOf(e.getMessage())) + "</div>";
                }
                element.before(view);
                element.remove();
            }
        }
        return document.html();
    }

    /**
     * Hands each top-level macro to the updater and writes what it returns back in storage format.
     */
    public String updateMacroDefinitions(String storage, ConversionContext context, MacroDefinitionUpdater updater) throws XhtmlException {
        Document document = parse(storage);
        for (Element element : document.getElementsByTag(MACRO)) {
            if (element.parents().stream().noneMatch(parent -> parent.tagName().equals(MACRO))) {
                MacroDefinition updated = updater.update(toDefinition(element));
                if (updated != null) {
                    write(updated, element);
                }
            }
        }
        return document.html();
    }

    private Document parse(String storage) throws XhtmlException {
        try {
            // Jsoup's XML parser repairs unclosed or stray tags instead of failing, so malformed
            // storage format seldom reaches the XhtmlException below.
            Document document = Jsoup.parse(storage, "", Parser.xmlParser());
            document.outputSettings().prettyPrint(false);
            return document;
        } catch (RuntimeException e) {
            throw new XhtmlException("Could not parse the storage format", e);
        }
    }

    private MacroDefinition toDefinition(Element element) {
        Map<String, String> parameters = new LinkedHashMap<>();
        MacroBody body = null;
        for (Element child : element.children()) {
            if (child.tagName().equals(PARAMETER)) {
                parameters.put(child.attr(NAME), child.wholeText());
            } else if (child.tagName().equals(RICH_TEXT_BODY)) {
                body = RichTextMacroBody.withStorage(Streamables.from(child.html()));
            } else if (child.tagName().equals(PLAIN_TEXT_BODY)) {
                body = new PlainTextMacroBody(child.wholeText());
            }
        }
        return new MacroDefinition(element.attr(NAME), parameters, body);
    }

    private void write(MacroDefinition definition, Element element) {
        element.attr(NAME, definition.getName());
        element.children().stream()
                .filter(child -> List.of(PARAMETER, RICH_TEXT_BODY, PLAIN_TEXT_BODY).contains(child.tagName()))
                .forEach(Element::remove);
        definition.getParameters().forEach((name, value) -> element.appendElement(PARAMETER).attr(NAME, name).text(value));
        MacroBody body = definition.getBody();
        if (body instanceof PlainTextMacroBody) {
            element.appendElement(PLAIN_TEXT_BODY).appendChild(new CDataNode(Streamables.writeToString(body.getBodyStream())));
        } else if (body != null) {
            element.appendElement(RICH_TEXT_BODY).html(Streamables.writeToString(body.getBodyStream()));
        }
    }

}
