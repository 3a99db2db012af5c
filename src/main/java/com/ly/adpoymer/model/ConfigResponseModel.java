/*
 * Plain holder for one format's distribution config, as sent by the server: a status code and
 * message, plus a list of Config entries, one per platform. Each Config pairs that platform's app
 * and ad space ids with two numbers. One is a priority, used when falling back from one platform
 * to the next. The other is a delivery weight, used for the random pick. Nothing here sorts,
 * filters or validates those numbers; it only stores what is set.
 */
package com.ly.adpoymer.model;

import java.util.List;

/**
 * The distribution config of one ad format: a status code, its message and the platforms that
 * may serve the format.
 */
public class ConfigResponseModel {
    /**
     * An int that defaults to 0 when the field is never set.
     */
    private int code;
    private String msg;
    /**
     * Null until set. Callers that walk the platforms need to handle both null and an empty list.
     */
    private List<Config> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Config> getData() {
        return data;
    }

    public void setData(List<Config> data) {
        this.data = data;
    }

    /**
     * One platform of the config: its ids on that platform, its priority for the fallback and
     * its delivery weight for the random pick.
     */
    public static class Config {
        private int id;
        private String platformId;
        /**
         * Only stored here. Whether a lower or a higher value comes first is up to the code that
         * sorts the list.
         */
        private int priority;
        private String uid;
        /**
         * An int status per platform that defaults to 0. No check here skips a Config because of
         * it.
         */
        private int status;
        private String appId;
        private String adSpaceId;
        /**
         * A relative weight. For example, with weights 3 and 1 a pick proportional to weight
         * chooses the first entry about three times in four. A weight of 0 gives that entry no
         * share of such a pick.
         */
        private int deliveryWeight;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPlatformId() {
            return platformId;
        }

        public void setPlatformId(String platformId) {
            this.platformId = platformId;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAdSpaceId() {
            return adSpaceId;
        }

        public void setAdSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
        }

        public int getDeliveryWeight() {
            return deliveryWeight;
        }

        public void setDeliveryWeight(int deliveryWeight) {
            this.deliveryWeight = deliveryWeight;
        }
    }
}
