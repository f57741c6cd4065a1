/*
 * JAXB-annotated transfer object that copies selected fields of a Content for REST responses.
 * Because the access type is NONE, only the fields marked @XmlElement are bound. The two factories
 * differ only in whether the content body is copied; noContentBody leaves content null.
 */
package com.k15t.scroll.runtime.confluence.content.repository.rest;

import com.k15t.scroll.runtime.api.content.repository.Content;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "JaxbContent")
@XmlAccessorType(value = XmlAccessType.NONE)
public class JaxbContent {

    @XmlElement
    public String id;
    @XmlElement
    public String title;
    @XmlElement
    public String content;
    @XmlElement
    public boolean isHomePage;
    @XmlElement
    public String type;

    /**
     * Copies the body as well, for single-item responses.
     */
    public static JaxbContent withContentBody(Content content) {
        JaxbContent result = new JaxbContent();
        result.id = content.getId();
        result.title = content.getTitle();
        result.content = content.getContent();
        result.isHomePage = content.isHomePage();
        // Holds the fully qualified name of the Content implementation class, not a content type
        // value.
        result.type = content.getClass().getName();
        return result;
    }

    /**
     * Omits the body, which keeps list responses such as tree listings small.
     */
    public static JaxbContent noContentBody(Content content) {
        JaxbContent result = new JaxbContent();
        result.id = content.getId();
        result.title = content.getTitle();
        result.isHomePage = content.isHomePage();
        result.type = content.getClass().getName();
        return result;
    }

    @Override
    public String toString() {
        // Includes the body, so output can be long for items built with withContentBody.
        return "JaxbContent{"
               + "id='" + id + '\''
               + ", title='" + title + '\''
               + ", content='" + content + '\''
               + ", isHomePage=" + isHomePage
               + ", type='" + type + '\''
               + '}';
    }
}
