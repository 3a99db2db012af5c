package com.talrilia.app.model;

/**
 * A device's earnings account: its points (hundredths of a yuan) and member id.
 */
public class YiFuPointsEntry {
    /**
     * Integer, so it can be null and must be checked before unboxing. For example, 250 points is
     * 2.50 yuan.
     */
    private Integer points;
    private String memberid;

    public Integer getPoints() {
        return points;
    }

    public String getMemberid() {
        return memberid;
    }
}
