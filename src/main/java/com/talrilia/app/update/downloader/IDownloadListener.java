/*
 * Receives a download task's events from Downloader: start, progress, completion, error, cancel,
 * delete, file or task already present, and a progress notification just before it is posted.
 * Downloader calls none of the deprecated methods.
 */
package com.talrilia.app.update.downloader;

import android.app.Notification;
import android.content.Context;

public interface IDownloadListener {
	void onTaskStart(Context context, String url, String savePath);

	/**
	 * Downloader passes the task's file alias as tag and a percent from 0 to 100.
	 */
	void onUpdateProgress(Context context, String url, String tag, float percent, long downloadLength, long allLength, float speed,
						  long remainTime);

	@Deprecated
	void onRestoreData(Context context, String url, int hasDownloadLength);

	void onCompleted(Context context, String url, String tag, String savePath);

	void onError(Context context, String url, int code, String msg);

	/**
	 * Downloader always passes 0 for the length and the directory plus alias as the path.
	 */
	void onTaskCancel(Context context, String url, long hasDownloadLength, String savePath);

	@Deprecated
	void onTaskAdded(Context context, String url, String savePath);

	@Deprecated
	void onTaskRetry(Context context, String url, int retryCount);

	void onFileExist(Context context, String url, String savePath);

	@Deprecated
	void onTaskWaiting(String url, boolean isNeedWait);

	@Deprecated
	void onHasFreeThread();

	/* 准备在前台任务栏发送一个下载任务完成的通知 */
	@Deprecated
	void onPrepareTaskCompletedNotification(Context context, String url, String noticeTitle, Notification mNotification);

	/* 准备在前台任务栏上更新一个下载任务的进度 */
	void onPrepareTaskUpdatedNotification(Context context, String url, Notification mNotification);

	@Deprecated
	void onWaitingTaskAutoStarted(String url);

	void onTaskExist(Context context, String url);

	void onTaskDelete(Context context, String url, String file);
}
