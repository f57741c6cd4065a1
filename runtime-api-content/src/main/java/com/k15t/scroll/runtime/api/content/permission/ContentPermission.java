/*
 * Kinds of access that the hasPermission methods on content check.
 */
package com.k15t.scroll.runtime.api.content.permission;

public enum ContentPermission {
    CREATE, VIEW, EDIT, REMOVE
}
