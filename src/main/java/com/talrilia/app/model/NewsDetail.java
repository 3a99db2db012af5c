package com.talrilia.app.model;

/**
 * One article: its text and its counted views.
 */
public class NewsDetail {
    /**
     * Public fields, filled from the response; nothing here checks them.
     */
    public String id;
    public String title;
    public String source;
    public long publishTime;
    public int views;
    public String content;
}
