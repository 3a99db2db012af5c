package com.talrilia.app.model;

/**
 * One earning: where it came from, when, and the points it brought.
 */
public class EarnDetial {
    private String adType;
    private String createTime;
    private int price;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
