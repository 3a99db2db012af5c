package com.talrilia.app.model;

import java.util.List;

/**
 * One page of a tab's news list.
 */
public class HomeListEntry {
    private List<HomeListItemEntry> homeListItemEntries;

    /**
     * Returns the list itself, not a copy, so changing it changes this page.
     */
    public List<HomeListItemEntry> getHomeListItemEntries() {
        return homeListItemEntries;
    }
}
