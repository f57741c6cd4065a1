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
     * Gives the runtime type of a hit's Confluence type name, or null for a type without a runtime
     * counterpart, such as a space description.
     */
    static ContentType toContentType(String confluenceType) {
        for (ContentType contentType : ContentType.values()) {
            if (toContentTypeEnum(contentType).getRepresentation().equals(confluenceType)) {
                return contentType;
            }
        }
        return null;
    }

}
