package com.talrilia.app.update.downloader.http;

import android.content.Context;

/**
 * @ClassName: AjaxCallBack
 * @Description: Ajax回调
 */
public abstract class AjaxCallBack<T> {
    /**
     * When false, HttpHandler.callBack publishes no onLoading updates at all, including the forced
     * ones.
     */
    private boolean progress = true;
    /**
     * This is the minimum number of milliseconds between throttled onLoading calls, so the default
     * 1000 allows at most one per second.
     */
    private int rate = 1000;// 更新频率

    public boolean isProgress() {
        return progress;
    }

    public int getRate() {
        return rate;
    }

    /**
     * 
     * @Title: setRate
     * @Description: 设置频率
     * @param rate 频率
     * @return void
     */
    public void setRate(int rate) {
        // A rate of 0 or less lets every throttled progress callback through.
        this.rate = rate;
    }

    /**
     * 
     * @Title: progress
     * @Description: 设置进度
     * @param progress 是否更新进度
     * @param rate 更新频率
     * @return 当前回调对象
     */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        // Returns this so the call can be chained when the callback is created.
        this.progress = progress;
        this.rate = rate;
        return this;
    }

    /**
     * 
     * @Title: onStart
     * @Description: 开始下载
     * @param context
     * @param t
     * @param url
     * @param target 路径
     */
    public void onStart(Context context, HttpHandler<T> t, String url,
            String target) {
    }

    /**
     * 
     * @Title: onLoading
     * @Description: 下载中
     * @param context
     * @param handler
     * @param url
     * @param count 总数
     * @param current 当前
     * @param speed 平均速度（字节/秒）
     * @param remainingTime 剩余时间（毫秒）
     */
    public void onLoading(Context context, HttpHandler<T> handler, String url,
            long count, long current, float speed, long remainingTime) {
    }

    /**
     * 
     * @Title: onSuccess
     * @Description: 下载完成
     * @param context
     * @param handler
     * @param url
     * @param file 文件
     * @param contentLength
     */
    public void onSuccess(Context context, HttpHandler<T> handler, String url,
            T file, long contentLength) {
    }

    /**
     * 
     * @Title: onFailure
     * @Description: 下载失败
     * @param context
     * @param handler
     * @param url
     * @param t
     */
    public void onFailure(Context context, HttpHandler<T> handler, String url,
            Throwable t) {
    }
}
