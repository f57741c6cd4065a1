/*
 * Callback that Content.getContent can take to steer conversion. It builds Link and Image objects
 * for local content and attachments, and for content in another repository named by repository key
 * and content id. It also prepares storage content before view conversion and receives required
 * resource keys. getOutputType reports whether output is STATIC or DYNAMIC.
 */
package com.k15t.scroll.runtime.api.content.transform;

import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

public interface ContentTransformationHandler {

    public enum OutputType {
        STATIC,
        DYNAMIC
    }

    /**
     * The default returns null, so handlers that don't override it produce no anchor link.
     */
    default Link createAnchorLink(@Nullable String anchor, Map<String, String> attributes) {
        return null;
    }

    Link createLink(Content destination, @Nullable String anchorTitle, Map<String, String> attributes);

    Link createForeignLink(String repositoryKey, String referencedContentId, @Nullable String anchorTitle, Map<String, String> attributes);

    Link createAttachmentLink(Attachment attachment, Map<String, String> attributes);

    Link createForeignAttachmentLink(String repositoryKey, String referencedContentId, String filename, Map<String, String> attributes);

    Image createImage(Attachment attachment, Map<String, String> attributes);

    Image createForeignImage(String repositoryKey, String referencedContentId, String filename, Map<String, String> attributes);

    String prepareForStorageToViewConversion(String content);

    /**
     * Defaults report no context content and an empty, immutable conversion map.
     */
    default Optional<Content> getContextContent() {
        return Optional.empty();
    }

    default Map<String, Object> getConversionContextItems() {
        return Collections.emptyMap();
    }

    void processRequiredResources(List<String> requiredResourceKeys);

    OutputType getOutputType();

}
