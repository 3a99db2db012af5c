/*
 * A read-only reply object with getters only, so its values come from deserialization. An int
 * field the reply leaves out reads 0, so a missing forceUpdate is 0 and not 1.
 */
package com.talrilia.app.model;

/**
 * The newest version on the server; forceUpdate 1 when the asking version must update.
 */
public class UpdateResponeEntry {
    private int versionCode;
    private String versionName;
    private String appName;
    private String appDesc;
    private String appStoreUrl;
    private int forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
