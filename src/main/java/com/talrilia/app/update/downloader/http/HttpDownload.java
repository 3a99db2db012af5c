package com.talrilia.app.update.downloader.http;

import android.content.Context;

import com.talrilia.app.update.downloader.core.CustomThreadAsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.BasicHttpContext;

import java.net.ProxySelector;

/**
 * @ClassName: HttpDownload
 * @Description: 文件下载：每个下载一个 HttpHandler，在下载线程池里运行
 */
public class HttpDownload {
    /**
     * With requestSentRetryEnabled on, a request is retried up to 3 times even after it has been
     * sent.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * 同时下载的任务数
     */
    public void setHttpThreadCount(int count) {
        // The pool is static and shared, so this also limits every other CustomThreadAsyncTask.
        // count must be at least 1.
        CustomThreadAsyncTask.setPoolSize(count);
    }

    /**
     * Starts downloading url into savePath, after the bytes already there when isResume is set.
     * Each download has a client and a context of its own, so a connection one leaves open holds
     * up no other.
     */
    public HttpHandler<java.io.File> download(Context context, String url, String savePath, boolean isResume,
                                              AjaxCallBack<java.io.File> callBack) {
        HttpHandler<java.io.File> handler = new HttpHandler<java.io.File>(createClient(), new BasicHttpContext(),
                callBack, url);
        handler.execute(new DownloadParams(context, new HttpGet(url), savePath, isResume));
        return handler;
    }

    /**
     * The Apache HTTP client classes used here are deprecated on Android.
     */
    @SuppressWarnings("deprecation")
    private static AbstractHttpClient createClient() {
        SchemeRegistry schemes = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, so other schemes have no
        // route.
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        AbstractHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
        // Routes through the system's proxy settings.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, true));
        return client;
    }
}
