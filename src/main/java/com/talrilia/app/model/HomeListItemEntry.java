package com.talrilia.app.model;

import java.util.List;

/**
 * One article of a news page as the server sends it; itemType is "one", "more" or another value for text only, publishTime is in seconds.
 */
public class HomeListItemEntry {
    private String id;
    private String title;
    private String keywords;
    private String category;
    private int views;
    private int status;
    /**
     * Any value other than "one" or "more" gives the text-only layout, including a misspelt one.
     */
    private String itemType;
    private List<String> imageUrl;
    /**
     * In seconds, so multiply by 1000 for anything taking milliseconds. For example, 1500000000
     * becomes 1500000000000.
     */
    private long publishTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getCategory() {
        return category;
    }

    public int getViews() {
        return views;
    }

    public int getStatus() {
        return status;
    }

    public String getItemType() {
        return itemType;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public long getPublishTime() {
        return publishTime;
    }
}
