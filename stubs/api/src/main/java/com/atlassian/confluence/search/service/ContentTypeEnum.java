// Stand-in for the host's searchable content types, each with the type name its content reports.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    PAGE("page"), BLOG("blogpost"), ATTACHMENT("attachment"), PERSONAL_INFORMATION("userinfo"), USER_STATUS("userstatus"),
    CUSTOM("custom");

    private final String representation;

    ContentTypeEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }
}
