package com.talrilia.app.model;

/**
 * Asks the server about a newer version of this package.
 */
public class UpdateRequest {
    private String packageName;
    /**
     * The server compares it with its newest versionCode, and forceUpdate in the answer says
     * whether this version must update.
     */
    private int versionCode;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
