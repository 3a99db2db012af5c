/*
 * Runs one HTTP file download as an async task and reports its lifecycle to an AjaxCallBack.
 * doInBackground reads the DownloadParams, publishes a start event and calls
 * makeRequestWithRetries. That method sends the request, with a Range header when resuming, and
 * retries through the client's HttpRequestRetryHandler. handleResponse checks the status, length
 * and free space, then hands the entity to FileEntityHandler, passing this object as the
 * EntityCallBack for progress. Each event goes out through publishProgress as a flag plus a
 * Context and is unpacked in onProgressUpdate into onStart, onLoading, onFailure or onSuccess.
 */
package com.talrilia.app.update.downloader.http;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.talrilia.app.update.downloader.core.CustomThreadAsyncTask;
import com.talrilia.app.update.downloader.exception.DownloadError;
import com.talrilia.app.update.downloader.exception.DownloadException;
import com.talrilia.app.update.downloader.http.entityhandler.EntityCallBack;
import com.talrilia.app.update.downloader.http.entityhandler.FileEntityHandler;
import com.talrilia.app.update.downloader.util.Logger;
import com.talrilia.app.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * @ClassName: HttpHandler
 * @Description: 文件下载请求处理
 */
public class HttpHandler<T> extends CustomThreadAsyncTask<Object, Object, Object> implements
        EntityCallBack {

    /**
     * client supplies both execute() and the retry policy. context is the HttpContext given to
     * every execute and retry decision, separate from the Android Context arguments.
     */
    private final AbstractHttpClient client;// 客户端
    private final HttpContext context;
    private final AjaxCallBack<T> callback;
    /**
     * One FileEntityHandler per HttpHandler writes the entity to target and holds the stop flag
     * that isStop reports.
     */
    private final FileEntityHandler mFileEntityHandler = new FileEntityHandler();

    /**
     * Only grows and is passed to the retry handler, so it counts failed attempts across the whole
     * loop.
     */
    private int executionCount;// 执行次数
    /**
     * Has two roles. Before writing it is the resume offset read from the existing file. During
     * writing, callBack moves it to the last reported byte position so speed can be measured.
     */
    private long downloadedLen = 0;// 已下载长度
    private String mUrl = null;// 下载地址
    private String target = null;// 结果保存文件
    private boolean isResume;// 是否断点续传
    /**
     * Uptime in milliseconds of the last progress report, first set just before writing starts.
     */
    private long time;// 定义时间

    /**
     * Volatile so a stop() from another thread is seen by the retry loop without locking.
     */
    private volatile boolean mStop;
    /**
     * Checked before each attempt. When set and the device is not on Wi-Fi, the download fails at
     * once without retrying.
     */
    private boolean mOnlyWifi;
    
    /**
     * Event flags sent as the first publishProgress value and switched on in onProgressUpdate.
     */
    private static final int UPDATE_START = 1;// 更新开始
    private static final int UPDATE_LOADING = 2;// 更新下载中
    private static final int UPDATE_FAILURE = 3;// 更新失败
    private static final int UPDATE_SUCCESS = 4;// 更新成功

    /**
     * 
     * @Description: Handler
     * @param client 请求client
     * @param context http上下文
     * @param callBack AjaxCallBack
     * @param url 下载地址
     */
    public HttpHandler(AbstractHttpClient client, HttpContext context,
            AjaxCallBack<T> callBack, String url) {
        this.client = client;
        this.context = context;
        this.callback = callBack;
        this.mUrl = url;
    }

    /**
     * Loops until an attempt finishes without an exception, the retry handler declines, or stop()
     * is called. A finished attempt returns normally even when handleResponse reported a failure,
     * so HTTP error statuses are never retried. When the loop ends any other way, it throws the
     * last recorded cause, or ERROR_UNKNOWN if none was recorded.
     */
    private void makeRequestWithRetries(Context context, HttpUriRequest request)
            throws DownloadException {
        // 是否重试
        boolean retry = true;
        // 异常信息
        DownloadException cause = null;
        // 重试机制 HttpClient
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
        while (retry && !mStop) {
            // Thrown outside the try, so the Wi-Fi rule ends the loop instead of being retried.
            if (mOnlyWifi && !NetworkUtil.isWifi(context)) {
                throw new DownloadException(DownloadError.ERROR_ONLY_WIFI, 0);
            }
            
            // Re-read on every attempt so a retry resumes from whatever the failed attempt already
            // wrote. For example, a 2048-byte partial file gives "bytes=2048-". If the file is
            // missing, downloadedLen keeps its previous value.
            if (isResume && target != null) {// 断点续传：读取已下载长度
                File downloadFile = new File(target);
                if (downloadFile.exists() && downloadFile.isFile()) {
                    downloadedLen = downloadFile.length();
                }
                if (downloadedLen > 0) {
                    request.setHeader("RANGE", "bytes=" + downloadedLen + "-");
                }
            }
            try {
                // If the task was cancelled, the request is skipped or the response ignored, and
                // the method still returns as if done.
                if (!isCancelled()) {
                    // 执行请求，返回执行结果
                    HttpResponse response = client.execute(request, this.context);
                    if (!isCancelled()) {
                        handleResponse(context, response);
                    }
                }
                return;
            } catch (UnknownHostException e) {
                // Each catch passes ++executionCount, so the retry handler sees attempt numbers
                // starting at 1 for the first failure.
                retry = retryHandler.retryRequest(e, ++executionCount, this.context);
                cause = new DownloadException(DownloadError.ERROR_SERVICE, 0);// 无法连接服务器
            } catch (IOException e) {
                Logger.show("[on retry] " + e+" "+mUrl);
                retry = retryHandler.retryRequest(e, ++executionCount, this.context);
                // IOExceptions are classified by current connectivity: a network present means a
                // poor connection, none means disconnected.
                if(NetworkUtil.isNetworkAvailable(context)) cause = new DownloadException(DownloadError.ERROR_IOEXCEPTION, 0);// 网络不给力
                else cause= new DownloadException(DownloadError.ERROR_NETWORK_DISCONNECTED, 0);// 网络断开
            } catch (NullPointerException e) {
                // 将HttpClient抛出的NPE当作IO异常处理并重试
                retry = retryHandler.retryRequest(
                        new IOException("NPE in HttpClient" + e.getMessage()),
                        ++executionCount, this.context);
            } catch (Exception e) {
                // Other exceptions are wrapped as IOException only for the retry decision. They do
                // not replace cause, so the reported failure comes from an earlier attempt or is
                // ERROR_UNKNOWN.
                retry = retryHandler.retryRequest(
                        new IOException("Exception" + e.getMessage()), ++executionCount,
                        this.context);
            }
        }
        // Reached when retries run out or mStop ended the loop. A stop before any recorded failure
        // therefore surfaces as ERROR_UNKNOWN.
        if (cause != null) {
            throw cause;
        } else {
            throw new DownloadException(DownloadError.ERROR_UNKNOWN, 0);// 未知错误
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // With no params, or a null first param, nothing is published and no callback fires.
        if (null == params || null == params[0])
            return null;
        DownloadParams downloadParams = (DownloadParams) params[0];
        // target and isResume must be set before the request, because makeRequestWithRetries reads
        // them to build the Range header.
        target = downloadParams.savePath;
        isResume = downloadParams.isResume;
        try {
            // The start event is published before any network work. A DownloadException escaping
            // the retry loop becomes a single failure event.
            publishProgress(UPDATE_START, downloadParams.context);
            makeRequestWithRetries(downloadParams.context, downloadParams.request);
        } catch (DownloadException e) {
            publishProgress(UPDATE_FAILURE, downloadParams.context, e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(Object... values) {
        // Every publishProgress call in this class puts the flag first and a Context second.
        // Numbers are parsed back from their string form, so boxed ints work where longs or floats
        // are expected: callBack's int 0 for speed becomes "0", then 0.0f.
        int flag = Integer.valueOf(String.valueOf(values[0]));
        Context context = (Context) values[1];
        switch (flag) {
            case UPDATE_START:
                if (null != callback)
                    callback.onStart(context, this, mUrl, target);
                break;
            // LOADING carries count, current, speed in bytes per second and remaining milliseconds
            // at indexes 2 to 5. FAILURE carries the Throwable at index 2. SUCCESS carries the
            // handler result and total length at indexes 2 and 3.
            case UPDATE_LOADING:
                if (null != callback)
                    callback.onLoading(context, this, mUrl,
                            Long.valueOf(String.valueOf(values[2])),
                            Long.valueOf(String.valueOf(values[3])),
                            Float.valueOf(String.valueOf(values[4])),
                            Long.valueOf(String.valueOf(values[5])));
                break;
            case UPDATE_FAILURE:
                if (null != callback)
                    callback.onFailure(context, this, mUrl, (Throwable) values[2]);
                break;
            case UPDATE_SUCCESS:
                if (null != callback)
                    callback.onSuccess(context, this, mUrl, (T) values[2],
                            Long.valueOf(String.valueOf(values[3])));
                break;
        }
        super.onProgressUpdate(values);
    }

    /**
     * Reports the FileEntityHandler's flag, not mStop; stop() sets both.
     */
    public boolean isStop() {
        return mFileEntityHandler.isStop();
    }

    /**
     * 停止下载
     */
    public void stop() {
        // mStop ends further attempts and makes handleResponse report USER_SOTP. The file handler
        // gets its own flag set as well.
        mStop = true;
        mFileEntityHandler.setStop(true);
    }
    
    /**
     * 设置是否只在wifi环境下下载
     * @param isOnlyWifi true 只wifi;false 无需限制
     */
    public void setOnlyWifi(boolean isOnlyWifi){
        this.mOnlyWifi = isOnlyWifi;
    }
    
    @SuppressWarnings("unchecked")
    private void handleResponse(Context context, HttpResponse response)
            throws IOException {
        // 判断是否停止下载
    	if(mStop){
    		// A stop that lands after the response arrived becomes a USER_SOTP failure. The normal
    		// return then ends the retry loop.
    		publishProgress(UPDATE_FAILURE, context,new DownloadException(DownloadError.USER_SOTP, 0));
    		return;
    	}

        Logger.show("[start handleResponse] " + mUrl);
        StatusLine status = response.getStatusLine();
        // Any status of 300 or above, redirects included, fails with ERROR_SERVICE carrying the
        // HTTP code. A 416 (range not satisfiable) on a resumed download is reported as
        // ERROR_FILE_POSITION_OVER_RANGE instead.
        if (status.getStatusCode() >= 300) {
            DownloadException e = new DownloadException(
                    DownloadError.ERROR_SERVICE, status.getStatusCode());
            if (status.getStatusCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && isResume) {
                e = new DownloadException(DownloadError.ERROR_FILE_POSITION_OVER_RANGE,
                        status.getStatusCode());
            }
            publishProgress(UPDATE_FAILURE, context, e);
        } else {
            try {
                // 获取实体
                HttpEntity entity = response.getEntity();
                // With a null entity, no success or failure is published here.
                if (null != entity) {
                    // 文件大小
                    long length = getFileLength(response);
                    // Order matters here. The total length is computed while downloadedLen still
                    // holds the resume offset. The space check compares only the entity's
                    // remaining length, and a length of -1 passes it.
                    checkAvailableMemory(entity);
                    // Baseline for the first throttled progress report in callBack.
                    time = SystemClock.uptimeMillis();
                    // 开始写入数据
                    Object responseBody = mFileEntityHandler.handleEntity(entity,
                            this, target, isResume, context);
                    // Success reports the handler's result and the full file length, not only this
                    // response's bytes.
                    publishProgress(UPDATE_SUCCESS, context, responseBody, length);
                }
            } catch (DownloadException e) {
                // DownloadExceptions from the length and space checks are reported once here and
                // are not retried. IOExceptions escape to the retry loop.
                publishProgress(UPDATE_FAILURE, context, e);
            }
        }
    }

    /**
     * 
     * @Title: checkAvailableMemory
     * @Description: 判断存储空间是否足够
     * @param entity
     * @throws DownloadException
     * 
     */
    private void checkAvailableMemory(HttpEntity entity) throws DownloadException {
        // When getFreeStorage fails it yields 0, so any positive content length is rejected as not
        // enough space.
        long maxMemorySize = getAvailableSDCardMemory();
        if (entity.getContentLength() > maxMemorySize) {
            throw new DownloadException(DownloadError.ERROR_NOT_ENOUGH_SPACE, 0);
        }
    }

    /**
     * 
     * @Title: getAvailableSDCardMemory
     * @Description: 统计可用存储空间
     * @return 可用空间大小(字节)
     */
    private long getAvailableSDCardMemory() {
        long memorySpace = 0;
        // 判断是否在sdcard状态
        String status = Environment.getExternalStorageState();
        // Uses external storage when it is mounted, otherwise the internal data partition.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            memorySpace = getFreeStorage();
        } else {// 手机内存
            File dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            // The cast makes the multiplication long, avoiding int overflow: 4096-byte blocks
            // times 1,000,000 blocks is 4,096,000,000, beyond int range.
            memorySpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        return memorySpace;
    }

    /**
     * 
     * @Title: getFreeStorage
     * @Description: 获取SD可用空间
     * @return 可用空间大小(字节)，获取失败时为0
     */
    private long getFreeStorage() {
        String sdcard = Environment.getExternalStorageDirectory().toString();
        long freeSpace = 0;
        try {
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            freeSpace = availableBlocks * blockSize;
        } catch (RuntimeException e) {
            // A StatFs failure counts as no free space rather than propagating.
            freeSpace = 0;
        }
        return freeSpace;
    }

    /**
     * 
     * @Title: getFileLength
     * @Description: 获取文件长度
     * @param response
     * @return 文件总长度
     * @throws DownloadException
     */
    private long getFileLength(HttpResponse response) throws DownloadException {
        long fileLen = 0;
        Header[] headers = response.getHeaders("Content-Range");
        if (null != headers && headers.length > 0) {
            Header header = headers[0];
            String value = header.getValue();
            // Takes the total after the last slash: "bytes 2048-9999/10000" gives 10000, the full
            // size even for a partial response.
            String subValue = value.substring(value.lastIndexOf("/") + 1);
            fileLen = Long.valueOf(subValue);
        } else {// 未获取到Content-Range 使用 ContentLength
            // Content-Length is only the remainder, so the resumed offset is added back: 7952 +
            // 2048 = 10000. An unknown length stays -1.
            fileLen = response.getEntity().getContentLength();
            if (fileLen != -1) {
                fileLen += downloadedLen;
            }
        }
        // An unknown total is reported as ERROR_FILE_POSITION_OVER_RANGE with the HTTP status, and
        // handleResponse turns it into a failure event.
        if (fileLen == -1) {
            throw new DownloadException(DownloadError.ERROR_FILE_POSITION_OVER_RANGE,
                    response.getStatusLine().getStatusCode());// 未知文件长度
        } else {// 已知文件长度
            return fileLen;
        }
    }

    @Override
    public void callBack(Context context, long count, long current, boolean mustNoticeUI) {
        // EntityCallBack entry point. Nothing is published when there is no callback or the
        // callback has progress turned off.
        if (null != callback && callback.isProgress()) {
            if (mustNoticeUI) {// 通知UI
                // Forced reports skip throttling and send 0 for both speed and remaining time.
                publishProgress(UPDATE_LOADING, context, count, current, 0, 0);
            } else {// 否则判断频率
                long currTime = SystemClock.uptimeMillis();
                long diffTime = currTime - time;
                // Otherwise at most one report per getRate() milliseconds, which defaults to 1000
                // in AjaxCallBack.
                if (diffTime >= callback.getRate()) {
                    time = currTime;
                    // Speed covers only bytes since the previous report. From 2048 to 102448 over
                    // 1000 ms gives 100400 bytes/s. With count 1106448, the remaining 1004000
                    // bytes give 10000 ms.
                    long downloadLen = current - downloadedLen;
                    // 平均多少字节/秒
                    float speed = (float) downloadLen / (diffTime / 1000F);
                    // 剩余的，没有下载完成数 * 时间 单位：毫秒
                    long remainingTime = (long) (((count - current) / speed) * 1000);
                    // Becomes the baseline for the next interval, so once writing starts
                    // downloadedLen no longer holds the resume offset.
                    downloadedLen = current;
                    publishProgress(UPDATE_LOADING, context, count, current, speed,
                            remainingTime);
                }
            }
        }
    }


}
