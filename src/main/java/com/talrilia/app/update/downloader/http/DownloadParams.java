package com.talrilia.app.update.downloader.http;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * @ClassName: DownloadParams
 * @Description: 下载参数
 */
public class DownloadParams {

    public Context context;
    public HttpUriRequest request;
    public String savePath;
    /**
     * When true, HttpHandler sends a Range header based on the length of the file already at
     * savePath.
     */
    public boolean isResume;

    /**
     * @param context
     * @param request
     * @param savePath 保存的文件路径
     * @param isResume 是否支持断点续传
     */
    public DownloadParams(Context context, HttpUriRequest request,
            String savePath, boolean isResume) {
        super();
        this.context = context;
        this.request = request;
        this.savePath = savePath;
        this.isResume = isResume;
    }

}
