package com.talrilia.app.model;

/**
 * One earning: where it came from, when, and the points it brought.
 */
public class EarnDetial {
    private String adType;
    /**
     * Kept as the server's string; nothing here parses it into a date.
     */
    private String createTime;
    private int price;

    public String getAdType() {
        return adType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPrice() {
        return price;
    }
}
