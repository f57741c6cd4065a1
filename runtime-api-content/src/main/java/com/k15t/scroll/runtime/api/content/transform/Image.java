/*
 * Image result of a handler: a source and an attribute map.
 */
package com.k15t.scroll.runtime.api.content.transform;

import java.util.Map;

public interface Image {

    String getSource();

    Map<String, String> getAttributes();

}
