/*
 * Turns the stored body of a Confluence entity into view HTML for the requested mode. transform
 * cuts the body down to the excerpt for excerpt modes, runs convert, and flattens the result to
 * text for plain modes. convert applies the handler's context items and preparation, runs the
 * macro transformer, and converts inside the handler's context. With a handler, it then rewrites
 * links and images, first through the reference resolver and then through a resolver that searches
 * all spaces, and passes the page builder's drained resources to the handler. convertStorageToView
 * is the overridable step around Confluence's own conversion.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser;
import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser.ConfluenceLink;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros.MacroTransformer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Converts the storage format of Confluence content to view format. With a handler, the handler
 * prepares the storage format and updates the macros, and the links and images of the view are
 * replaced by the handler's.
 */
public abstract class AbstractConfluenceContentTransformer implements ConfluenceContentTransformer {

    /**
     * Pretty printing is off, so HTML written back out keeps the original whitespace between
     * inline elements.
     */
    private static final Document.OutputSettings OUTPUT = new Document.OutputSettings().prettyPrint(false);

    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;
    @Autowired
    private ContentTransformationContextService contentTransformationContextService;
    @Autowired
    private PageBuilderService pageBuilderService;
    @Autowired
    private XhtmlContent xhtmlContent;


    @Override
    public String transform(ContentEntityObject entity, ContentMode mode, @Nullable ContentTransformationHandler handler,
            ReferenceResolver referenceResolver, Map<String, Object> transformContext) {
        String storage = entity.getBodyAsString();
        // Excerpt modes convert only the body of the excerpt macro, and an entity without one
        // converts an empty string.
        if (mode == ContentMode.EXCERPT || mode == ContentMode.EXCERPT_PLAIN) {
            storage = getExcerpt(storage);
        }
        // Layout processing is off only for FULL_NO_LAYOUT_PROCESSING; every other mode keeps it,
        // excerpt modes included.
        String view = convert(storage, entity, referenceResolver, handler, mode != ContentMode.FULL_NO_LAYOUT_PROCESSING, transformContext);
        // Plain modes strip all markup using Jsoup's text(), which joins the text nodes with
        // normalised whitespace. Other modes return the view HTML unchanged.
        return mode == ContentMode.FULL_PLAIN || mode == ContentMode.EXCERPT_PLAIN ? Jsoup.parseBodyFragment(view).text() : view;
    }


    /**
     * Converts the given storage format as if it were the body of the entity.
     */
    public String transformFragment(String storage, ContentEntityObject entity, ReferenceResolver referenceResolver,
            @Nullable ContentTransformationHandler handler, Map<String, Object> transformContext) {
        // Layout processing is always on here, and the excerpt and plain-text steps of transform
        // are skipped.
        return convert(storage, entity, referenceResolver, handler, true, transformContext);
    }


    /**
     * Subclasses can override this step. The layout flag reaches Confluence as a conversion
     * context property, and an XhtmlException is rethrown unchecked with the same message and
     * cause.
     */
    protected String convertStorageToView(String content, ConversionContext conversionContext,
            @Nullable ConfluenceContentTransformationHandler handler, boolean pageLayoutProcessingEnabled,
            Map<String, Object> transformContext) {
        conversionContext.setProperty("pageLayoutProcessingEnabled", pageLayoutProcessingEnabled);
        try {
            return xhtmlContent.convertStorageToView(content, conversionContext);
        } catch (XhtmlException e) {
            throw new ContentTransformationException(e.getMessage(), e);
        }
    }


    private String convert(String storage, ContentEntityObject entity, ReferenceResolver referenceResolver,
            @Nullable ContentTransformationHandler handler, boolean pageLayoutProcessingEnabled, Map<String, Object> transformContext) {
        // A new context is built on each call, so a handler's properties never carry over into
        // another conversion.
        ConversionContext conversionContext = new ConversionContext(entity);
        if (handler != null) {
            // The handler's items are set before the macro transformer receives this context, so
            // the macro step sees them.
            handler.getConversionContextItems().forEach(conversionContext::setProperty);
            storage = handler.prepareForStorageToViewConversion(storage);
        }
        // The macro transformer is built with new for each call, with a handler that may be null,
        // and autowireBean injects its dependencies.
        MacroTransformer macroTransformer = new MacroTransformer(handler, conversionContext);
        autowireCapableBeanFactory.autowireBean(macroTransformer);
        // preparedStorage is a separate local because the lambda below can only capture
        // effectively final variables, and storage is reassigned above.
        String preparedStorage = macroTransformer.transform(storage);
        // Only a handler of the Confluence-specific subtype reaches convertStorageToView; any
        // other handler is passed to it as null.
        ConfluenceContentTransformationHandler confluenceHandler =
                handler instanceof ConfluenceContentTransformationHandler ? (ConfluenceContentTransformationHandler) handler : null;
        String view = contentTransformationContextService.runInContext(handler,
                () -> convertStorageToView(preparedStorage, conversionContext, confluenceHandler, pageLayoutProcessingEnabled, transformContext));
        if (handler != null) {
            // Links, images and resources are handled only when there is a handler; without one,
            // the view is returned as Confluence rendered it.
            view = replaceLinksAndImages(view, referenceResolver, handler);
            // Resources are drained after conversion, so the handler receives whatever the
            // rendering registered with the page builder.
            handler.processRequiredResources(pageBuilderService.assembler().drainRequiredResources());
        }
        return view;
    }


    /**
     * Keeps the body of the excerpt macro, or nothing when there is none.
     */
    private static String getExcerpt(String storage) {
        // The body is parsed as XML, so the ac: prefixed tag and attribute names can be matched
        // literally.
        Document document = Jsoup.parse(storage, "", Parser.xmlParser());
        document.outputSettings().prettyPrint(false);
        // Only the first excerpt macro in document order counts. Its rich-text body is returned as
        // inner HTML, and a macro without such a body gives an empty string.
        for (Element macro : document.getElementsByTag("ac:structured-macro")) {
            if ("excerpt".equals(macro.attr("ac:name"))) {
                Element body = macro.getElementsByTag("ac:rich-text-body").first();
                return body != null ? body.html() : "";
            }
        }
        return "";
    }


    private String replaceLinksAndImages(String view, ReferenceResolver referenceResolver, ContentTransformationHandler handler) {
        // The parser is given the canonical base URL, so absolute links to this site are
        // recognised as well as relative ones.
        ConfluenceLinkParser linkParser = new ConfluenceLinkParser(applicationProperties.getBaseUrl(UrlMode.CANONICAL));
        // createBean builds a new resolver with its dependencies injected, once for each rewritten
        // view.
        ConfluenceLinkResolver linkResolver = autowireCapableBeanFactory.createBean(ConfluenceLinkResolver.class);
        Document document = Jsoup.parseBodyFragment(view);
        document.outputSettings(OUTPUT);
        // Only anchors that have an href are visited. An href the parser does not recognise, or
        // one that resolves to nothing, keeps its markup unchanged.
        for (Element a : document.select("a[href]")) {
            String href = a.attr("href");
            Link link = createLink(href, linkParser.parse(href), attributes(a, "href"), referenceResolver, linkResolver, handler);
            if (link != null) {
                // The anchor is appended after '#' only when the link has one; for example,
                // destination p.html with anchor intro becomes p.html#intro. The handler's
                // attributes then overwrite or add to those on the element.
                a.attr("href", link.getAnchor() != null ? link.getDestination() + "#" + link.getAnchor() : link.getDestination());
                link.getAttributes().forEach(a::attr);
            }
        }
        for (Element img : document.select("img[src]")) {
            // The img element's other attributes, without src, are passed along so the handler can
            // take alt, class and the like into account.
            Image image = createImage(img.attr("src"), attributes(img, "src"), referenceResolver, linkResolver, handler);
            if (image != null) {
                img.attr("src", image.getSource());
                image.getAttributes().forEach(img::attr);
            }
        }
        return document.body().html();
    }


    @Nullable
    private static Link createLink(String href, @Nullable ConfluenceLink confluenceLink, Map<String, String> attributes,
            ReferenceResolver referenceResolver, ConfluenceLinkResolver linkResolver, ContentTransformationHandler handler) {
        // An unrecognised href gives null, which leaves the element as it was.
        if (confluenceLink == null) {
            return null;
        }
        switch (confluenceLink.getType()) {
            case ANCHOR_LINK:
                return handler.createAnchorLink(confluenceLink.getAnchor(), attributes);
            case ATTACHMENT_OF_CONTENT:
            case ATTACHMENT_OF_PAGE:
                // An attachment in the repository takes priority. Only when the repository has
                // none is the attachment looked up in any space, and it is then passed on as a
                // foreign link by space key, container id and file name.
                Attachment attachment = referenceResolver.getAttachmentForLink(href);
                if (attachment != null) {
                    return handler.createAttachmentLink(attachment, attributes);
                }
                com.atlassian.confluence.pages.Attachment foreignAttachment = linkResolver.getAttachmentForLink(href);
                return foreignAttachment == null ? null : handler.createForeignAttachmentLink(foreignAttachment.getSpace().getKey(),
                        foreignAttachment.getContainer().getIdAsString(), foreignAttachment.getFileName(), attributes);
            default:
                // Every other kind of link, such as a page, blog post, content id or space home,
                // is first resolved in the repository and then as a foreign page in any space.
                Content content = referenceResolver.getContentForLink(href);
                if (content != null) {
                    return handler.createLink(content, confluenceLink.getAnchor(), attributes);
                }
                AbstractPage foreignPage = linkResolver.getAbstractPageForLink(href);
                return foreignPage == null ? null
                        : handler.createForeignLink(foreignPage.getSpaceKey(), foreignPage.getIdAsString(), confluenceLink.getAnchor(), attributes);
        }
    }


    @Nullable
    private static Image createImage(String src, Map<String, String> attributes, ReferenceResolver referenceResolver,
            ConfluenceLinkResolver linkResolver, ContentTransformationHandler handler) {
        // Every img src is tried as an attachment, whatever kind of link it is: first in the
        // repository, then in any space. If neither finds it, null is returned and the src is
        // kept.
        Attachment attachment = referenceResolver.getAttachmentForLink(src);
        if (attachment != null) {
            return handler.createImage(attachment, attributes);
        }
        com.atlassian.confluence.pages.Attachment foreignAttachment = linkResolver.getAttachmentForLink(src);
        return foreignAttachment == null ? null : handler.createForeignImage(foreignAttachment.getSpace().getKey(),
                foreignAttachment.getContainer().getIdAsString(), foreignAttachment.getFileName(), attributes);
    }


    private static Map<String, String> attributes(Element element, String without) {
        // A LinkedHashMap keeps the attributes in their document order for the handler.
        Map<String, String> attributes = new LinkedHashMap<>();
        for (Attribute attribute : element.attributes()) {
            if (!attribute.getKey().equals(without)) {
                attributes.put(attribute.getKey(), attribute.getValue());
            }
        }
        return attributes;
    }

}
