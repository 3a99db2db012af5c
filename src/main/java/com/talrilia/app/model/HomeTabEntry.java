package com.talrilia.app.model;

/**
 * One news tab: its name and the code its news list is asked by.
 */
public class HomeTabEntry {
    /**
     * Passed to the tab's list fragment and used as the key of its news-list request.
     */
    public String code;
    public String name;
}
