// Stand-in for the host's space: key, name, description and home page.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

public class Space {

    /**
     * Key and name cannot change here; the host's Space has setters for both.
     */
    private final String key;
    private String name;
    private SpaceDescription description;
    private Page homePage;

    public Space(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public SpaceDescription getDescription() {
        return description;
    }

    public void setDescription(SpaceDescription description) {
        this.description = description;
    }

    public Page getHomePage() {
        return homePage;
    }

    public void setHomePage(Page homePage) {
        this.homePage = homePage;
    }

}
