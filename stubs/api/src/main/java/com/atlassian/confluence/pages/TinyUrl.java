// Stand-in for the host's short link: the content id as unpadded URL-safe Base64 of its bytes, and back.
package com.atlassian.confluence.pages;

import java.math.BigInteger;
import java.util.Base64;

public class TinyUrl {

    private final long id;

    public TinyUrl(AbstractPage page) {
        this.id = page.getId();
    }

    public TinyUrl(String identifier) {
        this.id = new BigInteger(Base64.getUrlDecoder().decode(identifier)).longValue();
    }

    public String getIdentifier() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(BigInteger.valueOf(id).toByteArray());
    }

    public long getPageId() {
        return id;
    }

}
