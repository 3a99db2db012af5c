package com.talrilia.app.model;

/**
 * One banner of the recommend tab: its image, title and the page it opens.
 */
public class HomeBannerItemEntry {
    /**
     * No setter or constructor sets these fields; they are filled from the response.
     */
    private String title;
    private String imageUrl;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
