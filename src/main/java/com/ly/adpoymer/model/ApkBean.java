/*
 * Holds what is known about one APK download: the package name, app name and download URL given at
 * construction, plus a local file path that stays null until setLocalUrl is called.
 */
package com.ly.adpoymer.model;

public class ApkBean {
    /**
     * This is the only field the constructor leaves unset, so it is null until a download records
     * its path.
     */
    private String  mLocalUrl;//下载下来的apk文件地址
    private String mPkName; //apk的包名
    private String mAppName;//apk的名字
    private String mUrl;//download url

    public ApkBean(String pkName,String appName,String downLoadUrl){
       mPkName = pkName;
        mAppName = appName;
        mUrl = downLoadUrl;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String localUrl) {
        mLocalUrl = localUrl;
    }

    public String getPkName() {
        return mPkName;
    }

    public void setPkName(String pkName) {
        mPkName = pkName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getDownLoadUrl() {
        return mUrl;
    }

    public void setDownLoadUrl(String url) {
        mUrl = url;
    }
}
