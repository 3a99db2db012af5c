package com.talrilia.app.update.downloader.http;

import android.content.Context;

import com.talrilia.app.update.downloader.core.CustomThreadAsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @ClassName: HttpDownload
 * @Description: 文件下载：每个下载一个 HttpHandler，在下载线程池里运行
 */
public class HttpDownload {
    private static final int RETRY_COUNT = 3;
    private final AbstractHttpClient httpClient;
    private final HttpContext httpContext = new BasicHttpContext();

    public HttpDownload() {
        // The system client honours the JVM's proxy settings.
        httpClient = new SystemDefaultHttpClient();
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, true));
    }

    /**
     * 同时下载的任务数
     */
    public void setHttpThreadCount(int count) {
        CustomThreadAsyncTask.setPoolSize(count);
    }

    /**
     * Starts downloading url into savePath, after the bytes already there when isResume is set.
     */
    public HttpHandler<java.io.File> download(Context context, String url, String savePath, boolean isResume,
                                              AjaxCallBack<java.io.File> callBack) {
        HttpHandler<java.io.File> handler = new HttpHandler<java.io.File>(httpClient, httpContext, callBack, url);
        handler.execute(new DownloadParams(context, new HttpGet(url), savePath, isResume));
        return handler;
    }
}
