/*
 * ContentTransformationHandler that produces nothing: every link and image factory returns null,
 * so code using it must accept null results. processRequiredResources discards the keys, and
 * getOutputType reports STATIC. createAnchorLink, getContextContent and getConversionContextItems
 * are not overridden, so the interface defaults apply: null, an empty Optional and an empty map.
 */
package com.k15t.scroll.runtime.api.content.transform;

import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class NoOpContentTransformationHandler implements ContentTransformationHandler {

    @Override
    public Link createLink(Content destination, @Nullable String anchorTitle, Map<String, String> attributes) {
        return null;
    }

    @Override
    public Link createForeignLink(String repository, String referencedContentId, @Nullable String anchorTitle, Map<String, String> attributes) {
        return null;
    }

    @Override
    public Link createAttachmentLink(Attachment attachment, Map<String, String> attributes) {
        return null;
    }

    @Override
    public Link createForeignAttachmentLink(String repository, String referencedContentId, String filename, Map<String, String> attributes) {
        return null;
    }

    @Override
    public Image createImage(Attachment attachment, Map<String, String> attributes) {
        return null;
    }

    @Override
    public Image createForeignImage(String repository, String referencedContentId, String filename, Map<String, String> attributes) {
        return null;
    }

    @Override
    public String prepareForStorageToViewConversion(String content) {
        return content;
    }

    @Override
    public void processRequiredResources(List<String> requiredResourceKeys) {

    }

    @Override
    public OutputType getOutputType() {
        return OutputType.STATIC;
    }

}
