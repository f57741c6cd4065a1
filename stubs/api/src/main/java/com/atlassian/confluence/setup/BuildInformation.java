// Stand-in for the host's build information: the marketplace build number of the running host.
package com.atlassian.confluence.setup;

public class BuildInformation {

    public static final BuildInformation INSTANCE = new BuildInformation();

    /**
     * A build below 21117, the line whose REST error converter this host has.
     */
    private volatile String marketplaceBuildNumber = "20452";

    public String getMarketplaceBuildNumber() {
        return marketplaceBuildNumber;
    }

    public void setMarketplaceBuildNumber(String marketplaceBuildNumber) {
        this.marketplaceBuildNumber = marketplaceBuildNumber;
    }

}
