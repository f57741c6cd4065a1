package com.k15t.scroll.runtime.confluence;

/**
 * Representation of an API that might change between Confluence versions.
 */
public @interface ConfluenceApi {

    /**
     * First version for which the annotated API no longer applies.
     */
    Version below();

    /**
     * Represents the different Confluence versions.
     */
    enum Version {
        /**
         * Build numbers are compared with the running instance's Marketplace build number.
         */
        v8_8(20452),
        v9_0(21117);

        private final int marketplaceBuildNumber;

        Version(int marketplaceBuildNumber) {
            this.marketplaceBuildNumber = marketplaceBuildNumber;
        }

        public int getMarketplaceBuildNumber() {
            return marketplaceBuildNumber;
        }
    }
}
