/*
 * A started service that queues one download per start command with the shared Downloader
 * singleton and listens for the outcome. It registers itself as a listener before adding the task.
 * On completion or error it removes itself and stops. A finished file whose path ends in .apk is
 * opened with an install intent, and any other file stays where it was saved. Most listener
 * callbacks are left empty.
 */
package com.talrilia.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.talrilia.app.update.downloader.Downloader;
import com.talrilia.app.update.downloader.IDownloadListener;

import java.io.File;

/**
 * Downloads the file named by "service.intent.download_url" through the Downloader, with a
 * progress notification, and hands a finished APK to the installer.
 */
public class DownloadIntentService extends Service implements IDownloadListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra queues nothing, and in that case the service is not
        // stopped here.
        String url = intent == null ? null : intent.getStringExtra("service.intent.download_url");
        if (url != null) {
            Downloader downloader = Downloader.getInstance();
            // The listener is registered before the task is added, so callbacks fired while the
            // task is added still arrive. It is removed again from the same singleton when the
            // download ends.
            downloader.registerListener(this);
            // The save name is the URL's last path segment, so a URL ending in /files/app.apk
            // saves as app.apk. For a URL with no path, getLastPathSegment returns null.
            downloader.addTask(this, url, Uri.parse(url).getLastPathSegment(), true,
                    android.R.drawable.stat_sys_download);
        }
        // With START_NOT_STICKY, the system does not recreate this service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompleted(Context context, String url, String tag, String savePath) {
        // The check is case-sensitive, so a path ending in .APK is not installed.
        if (savePath.endsWith(".apk")) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because a service has no task of its own to start an activity in.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apk = Uri.fromFile(new File(savePath));
            // The authority is the package name plus .fileprovider. It must match a FileProvider
            // declared in the manifest, or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7 refuses a file URI in an intent: the installer gets a content URI to read.
                apk = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(savePath));
                // This grant lets the installer open the content URI. A file URI on older systems
                // does not need it.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            startActivity(install);
        }
        // Unregistering before stopSelf means the singleton stops calling this instance once it is
        // stopped.
        Downloader.getInstance().removeListener(this);
        stopSelf();
    }

    @Override
    public void onError(Context context, String url, int code, String msg) {
        // The Downloader's message is shown as given, and the error code is not used.
        Toast.makeText(this, "下载失败：" + msg, Toast.LENGTH_SHORT).show();
        Downloader.getInstance().removeListener(this);
        stopSelf();
    }

    @Override
    public void onFileExist(Context context, String url, String savePath) {
        // A file that is already on disk is treated as a finished download, so an APK goes
        // straight to the installer, with a null tag.
        onCompleted(context, url, null, savePath);
    }

    @Override
    public void onTaskExist(Context context, String url) {
        // The service neither unregisters nor stops here, so the running task's onCompleted or
        // onError still ends it.
        Toast.makeText(this, "正在下载，请耐心等待", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskStart(Context context, String url, String savePath) {
    }

    @Override
    public void onUpdateProgress(Context context, String url, String tag, float percent, long downloadLength,
                                 long allLength, float speed, long remainTime) {
    }

    @Override
    public void onRestoreData(Context context, String url, int hasDownloadLength) {
    }

    @Override
    public void onTaskCancel(Context context, String url, long hasDownloadLength, String savePath) {
    }

    @Override
    public void onTaskAdded(Context context, String url, String savePath) {
    }

    @Override
    public void onTaskRetry(Context context, String url, int retryCount) {
    }

    @Override
    public void onTaskWaiting(String url, boolean isNeedWait) {
    }

    @Override
    public void onHasFreeThread() {
    }

    @Override
    public void onPrepareTaskCompletedNotification(Context context, String url, String noticeTitle,
                                                   Notification mNotification) {
    }

    @Override
    public void onPrepareTaskUpdatedNotification(Context context, String url, Notification mNotification) {
    }

    @Override
    public void onWaitingTaskAutoStarted(String url) {
    }

    @Override
    public void onTaskDelete(Context context, String url, String file) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, so binding returns no interface.
        return null;
    }
}
