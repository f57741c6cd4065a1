// Stand-in for the host's key-value store context: the global one or one per space.
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {

    public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext(null);

    private final String spaceKey;

    /**
     * @param spaceKey the space, null for the global context
     */
    public ConfluenceBandanaContext(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    /**
     * The space key, or for the global context a key that no space key can be (space keys have no "_").
     */
    public String getContextKey() {
        return spaceKey != null ? spaceKey : "_global";
    }

}
