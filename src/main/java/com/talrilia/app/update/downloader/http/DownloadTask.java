/*
 * Holds the state of one download for tracking and notifications: URL, display alias, save path,
 * progress, speed, remaining time, notification builder and timing, and the HttpHandler used to
 * cancel it. All fields are public and written directly. Both constructors start with state 0.
 */
package com.talrilia.app.update.downloader.http;

import android.support.v7.app.NotificationCompat;

/**
 * @ClassName: DownloadTask
 * @Description: 下载任务
 */
public class DownloadTask<T>{
		// 请求接口
		public String url;
		// 下载状态
		public int state;
		// 文件别名
		public String fileAlias;
		// 下载进度
		public float progress;
		// 下载速度
		public float speed;
		// 剩余时间
		public long remainTime;
		// 文件保存路径
		public String savePath;
		// 是否通知
		public boolean noticeOnUpdateProgress;
		// 消息通知
		public NotificationCompat.Builder mBuilder;
		// 上次消息通知时间
		public long lastSendNoticeTime;
		//通知图片
		public int noticeIconDrawableId;
		//下载线程持有该handler以方便取消下载
		public HttpHandler<T> handler;
		
		/**
		 * Copies the display and notification fields from another task, but resets state to 0 and
		 * leaves handler null, so the copy cannot cancel the source's download. mBuilder is the
		 * same builder object, not a new one.
		 */
		public DownloadTask(DownloadTask task){
			this.url = task.url;
			this.state = 0;
			this.fileAlias = task.fileAlias;
			this.progress = task.progress;
			this.speed = task.speed;
			this.remainTime = task.remainTime;
			this.savePath = task.savePath;
			this.noticeOnUpdateProgress = task.noticeOnUpdateProgress;
			this.mBuilder = task.mBuilder;
			this.lastSendNoticeTime = task.lastSendNoticeTime;
			this.noticeIconDrawableId = task.noticeIconDrawableId;
		}
		/**
		 * Progress, speed, remaining time and lastSendNoticeTime are not set here, so they keep
		 * the default zero.
		 */
		public DownloadTask(String url ,String fileAlias ,String savePath ,boolean noticeOnUpdateProgress ,int noticeIconDrawableId, HttpHandler<T> handler){
			this.url = url;
			this.fileAlias = fileAlias;
			this.savePath = savePath;
			this.noticeOnUpdateProgress = noticeOnUpdateProgress;
			this.noticeIconDrawableId = noticeIconDrawableId;
			this.handler = handler;
			this.state = 0;
		}
}
