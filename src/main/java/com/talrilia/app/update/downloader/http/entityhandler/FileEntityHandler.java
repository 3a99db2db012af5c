/*
 * Streams an HTTP response body into a file, optionally appending to a partial download, and
 * reports progress through an EntityCallBack. A stop flag set with setStop is checked before the
 * body is opened and on each loop pass. A stopped transfer throws a DownloadException and aborts
 * the connection instead of closing it.
 */
package com.talrilia.app.update.downloader.http.entityhandler;

import android.content.Context;
import android.text.TextUtils;

import com.talrilia.app.update.downloader.exception.DownloadError;
import com.talrilia.app.update.downloader.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectionReleaseTrigger;

/**
 * 文件任务处理
 *
 */
public class FileEntityHandler {

    /**
     * volatile, so a stop set from another thread is seen by the read loop.
     */
    private volatile boolean mStop = false;

    public boolean isStop() {
        return mStop;
    }

    public void setStop(boolean stop) {
        this.mStop = stop;
    }

    /**
     * 处理
     *
     * @param entity    http的响应实体
     * @param callback  回调类
     * @param target    写入到文件
     * @param isResume  是否继续传输
     * @param context   上下文
     * @return 写入的文件, target 为空时返回 null
     * @throws DownloadException
     * @throws IOException
     */
    public Object handleEntity(HttpEntity entity, EntityCallBack callback, String target,
                                       boolean isResume, Context context) throws
                DownloadException, IOException {

        // An empty or blank target returns null before any file is touched or the body is read.
        if (TextUtils.isEmpty(target) ||target.trim().length() == 0) {
            return null;
        }

        File targetFile = new File(target);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        if (mStop) {
            throw new DownloadException(DownloadError.USER_SOTP, 0);
        }
        long start = 0;
        FileOutputStream mFileOutputStream;
        // Resuming appends and counts the bytes already on disk as done; otherwise the file is
        // truncated. For example, 400 bytes on disk and a body length of 600 give start 400 and
        // end 1000.
        if (isResume) {
            start = targetFile.length();
            mFileOutputStream = new FileOutputStream(target, true);
        } else {
            mFileOutputStream = new FileOutputStream(target);
        }
        InputStream inputStream = null;
        try {
            if (mStop) {
                throw new DownloadException(DownloadError.USER_SOTP, 0);
            }
            inputStream = entity.getContent();
            // start 代表已经下载长度  entity.getContentLength() 总长度; an unknown length (-1) reads
            // to the end of the stream.
            long end = entity.getContentLength() < 0 ? Long.MAX_VALUE : start + entity.getContentLength();
            // When start already reaches end, as with a zero-length body, nothing is read and the
            // file is returned as it is.
            if (start < end) {
                if (mStop) {
                    throw new DownloadException(DownloadError.USER_SOTP, 0);
                }
                byte[] buffer = new byte[1024];
                int read = 0;

                // The loop ends on a stop, on reaching end, or at end of stream. Progress passes
                // end as the total and start, which includes resumed bytes, as the amount so far;
                // with an unknown length the total is Long.MAX_VALUE.
                while (!mStop && start < end) {
                    read = inputStream.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        break;
                    }
                    try {
                        mFileOutputStream.write(buffer, 0, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure is rethrown as a DownloadException, so callers see the
                        // download error type.
                        throw new DownloadException(DownloadError.ERROR_UNREADABLE_FILE_BLOCK, 0);
                    }
                    start += read;
                    callback.callBack(context, end, start, false);
                }
                // The done callback fires even after a stop or a body that ended early.
                callback.callBack(context, end, start, true);
                // A stop counts as an error only when it came before end was reached.
                if (mStop && start < end) {
                    throw new DownloadException(DownloadError.USER_SOTP, 0);
                }

            }
        } finally {
            // The file stream is opened before the try but closed here, including when a stop is
            // found inside the try.
            mFileOutputStream.close();
            if (mStop && inputStream instanceof ConnectionReleaseTrigger) {
                // A stopped download drops its connection rather than read the rest of the body.
                ((ConnectionReleaseTrigger) inputStream).abortConnection();
            } else if (inputStream != null) {
                inputStream.close();
            }
        }
        return targetFile;
    }

}
