package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.k15t.scroll.runtime.api.content.search.ContentType;

/**
 * Maps the runtime's content types to Confluence's search content types and back.
 */
class ConfluenceContentTypeUtil {

    static ContentTypeEnum toContentTypeEnum(ContentType contentType) {
        switch (contentType) {
            case PAGE:
                return ContentTypeEnum.PAGE;
            case BLOG_POST:
                return ContentTypeEnum.BLOG;
            case USER:
                return ContentTypeEnum.PERSONAL_INFORMATION;
            case STATUS:
                return ContentTypeEnum.USER_STATUS;
            default:
                return ContentTypeEnum.ATTACHMENT;
        }
    }

    /**
     * Gives null for a Confluence type without a runtime counterpart, such as a comment.
     */
    static ContentType toContentType(ContentTypeEnum contentTypeEnum) {
        for (ContentType contentType : ContentType.values()) {
            if (toContentTypeEnum(contentType) == contentTypeEnum) {
                return contentType;
            }
        }
        return null;
    }

}
