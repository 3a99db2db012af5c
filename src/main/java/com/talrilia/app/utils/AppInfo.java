/*
 * Plain holder of one app's name, package, version string and a long date, with a getter and a
 * setter per field. Nothing is checked or computed.
 */
package com.talrilia.app.utils;

/**
 * One installed app: its name, package, version and the time its apk last changed.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private String appVersion;
    /**
     * Stays 0 until setDate is called.
     */
    private long date;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
