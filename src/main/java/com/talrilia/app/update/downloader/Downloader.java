/*
 * Runs URL-keyed file downloads through one shared instance and reports each stage to registered
 * IDownloadListener objects. addTask starts an HttpDownload into a path ending in ".tmp" and
 * records a DownloadTask in a map and in an ordered index list. The shared AjaxCallBack receives
 * the handler's events and first checks that the handler is still the one recorded for that URL.
 * It then updates the task, notifies listeners and can post a progress notification. After a
 * length check and a rename on success, or after a failure, stop or delete, the entry is removed
 * from the map and the index. The download directory is a static field, resolved on first use if
 * setDownloadPath was never called.
 */
package com.talrilia.app.update.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.talrilia.app.update.downloader.exception.DownloadError;
import com.talrilia.app.update.downloader.exception.DownloadException;
import com.talrilia.app.update.downloader.http.AjaxCallBack;
import com.talrilia.app.update.downloader.http.DownloadTask;
import com.talrilia.app.update.downloader.http.HttpDownload;
import com.talrilia.app.update.downloader.http.HttpHandler;
import com.talrilia.app.update.downloader.util.Logger;
import com.talrilia.app.utils.NetworkUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Downloader {

	/**
	 * State values kept in DownloadTask.state; of the two, only DOWNLOADING is assigned in this
	 * class, in onStart.
	 */
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 0;

	/**
	 * Ends with "/" once setDownloadPath has run; while it is empty, addTask and getDownloadPath
	 * resolve the default directory first.
	 */
	public static String mDownloadDir;
	/**
	 * rename drops exactly this many characters from the end of the temp path to get the final
	 * name.
	 */
	public static final String POSTFIX_TEMP = ".tmp";

	private static Downloader downloader;

	/**
	 * Two decimals with no forced leading zero, e.g. 1536 / 1024 gives "1.50" and 0.5 gives ".50".
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("#.00");
	/**
	 * -1 means the notification layout has not been probed yet, 0 means no ProgressBar was found
	 * or the probe threw, and a positive id turns on setProgress.
	 */
	private int mProgressBarIdOnNoticeLayout = -1;

	/**
	 * Minimum gap in milliseconds between progress notifications for one task;
	 * setUpdateProgressInterval can raise it but never lowers it.
	 */
	private int mSendNoticeInterval = 1000;
	private int mUpdateProgressInterval = 1000;

	/**
	 * One callback instance serves every download, so each method looks up the task by URL and
	 * checks handler identity.
	 */
	private AjaxCallBack<File> callBack = new AjaxCallBack<File>() {

		@Override
		public void onStart(Context context, HttpHandler<File> task, String url, String savePath) {
			// The last notice time starts here, so the first progress notice can come no earlier
			// than one notice interval after the start.
			if (isNeedToInform(task, url)) {
				DownloadTask<File> thisTask = mDownloadMaps.get(url);
				thisTask.state = DOWNLOADING;
				thisTask.savePath = savePath;
				thisTask.lastSendNoticeTime = System.currentTimeMillis();
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onTaskStart(context, url, savePath);
				}
			}
		}

		@Override
		public void onLoading(Context context, HttpHandler<File> task, String url, long count, long current, float speed,
							  long remainTime) {
			// Worked before the guard, e.g. 512 of 2048 bytes gives 25.0; a count of 0 gives NaN
			// or Infinity rather than an exception.
			float progress = (current / (float) count) * 100;
			if (isNeedToInform(task, url)) {
				DownloadTask<File> thisTask = mDownloadMaps.get(url);
				thisTask.speed = speed;
				thisTask.remainTime = remainTime;
				thisTask.progress = progress;
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onUpdateProgress(context, url, mDownloadMaps.get(url).fileAlias, progress, current, count,
							speed, remainTime);
				}

				// The time is reset only when a notice was really posted, so skipped calls don't
				// delay the next one.
				if (sendUpdateProgressNotice(context, url, thisTask.lastSendNoticeTime, false)) {
					thisTask.lastSendNoticeTime = System.currentTimeMillis();
				}
			}
		}

		@Override
		public void onSuccess(Context context, HttpHandler<File> task, String url, File file, long length) {
			// A stale handler (its URL stopped and added again since) is ignored. The file must match
			// the reported length before it is renamed; a mismatch is reported as ERROR_FILE_LENGTH.
			if (!isNeedToInform(task, url)) {
				return;
			}
			if (file.length() == length) {
				DownloadTask<File> thisTask = mDownloadMaps.get(url);
				if (rename(thisTask, file)) {
					for (IDownloadListener listener : mDownloadListeners) {
						listener.onCompleted(context, url, mDownloadMaps.get(url).fileAlias, getFilePath(url));
					}
					// A last send time of 0 makes the interval check pass, so a final notice is
					// posted, showing 100%.
					sendUpdateProgressNotice(context, url, 0L, true);
				} else {
					onDownloadError(context, url, DownloadError.ERROR_FILE_RENAME_FAILED);
				}
			} else {
				onDownloadError(context, url, DownloadError.ERROR_FILE_LENGTH);
			}
			// Removal runs on success and on both error paths, and it must come after the listener
			// and notice calls, which still read this URL's map entry.
			removeDownloadTask(url);
		}

		@Override
		public void onFailure(Context context, HttpHandler<File> task, String url, Throwable t) {
			if (isNeedToInform(task, url)) {
				// The failure is expected to be a DownloadException; any other Throwable makes
				// this cast throw.
				DownloadException exception = (DownloadException) t;
				Logger.show("onFailure =" + url + "  " + exception.getMessage());
				// A USER_SOTP failure is neither reported nor removed here; stopTask, stopAllTask
				// and deleteTask remove the entry and notify listeners themselves.
				if (exception.getCode() != DownloadError.USER_SOTP.code) {
					onDownloadError(context, url, exception.getError());
					removeDownloadTask(url);
				}
			}
		}
	};

	private ConcurrentHashMap<String, DownloadTask<File>> mDownloadMaps = new ConcurrentHashMap<String, DownloadTask<File>>();

	private HttpDownload mHttpDownload = new HttpDownload();
	private List<IDownloadListener> mDownloadListeners = new CopyOnWriteArrayList<IDownloadListener>();

	/**
	 * Keeps URLs in the order they were added, which the map does not; stopAllTask and
	 * getDownloadTaskList walk it.
	 */
	private List<String> mDownloadIndex = Collections.synchronizedList(new ArrayList<String>());

	private Downloader() {
	}

	public static synchronized Downloader getInstance() {
		if (downloader == null) {
			downloader = new Downloader();
		}
		return downloader;
	}

	/**
	 * @param isOnlyWifi 是否仅在wifi网络下下载
	 */
	public synchronized void setDownloadOnlyWifi(boolean isOnlyWifi){
		// Only tasks already in the map are changed; tasks added later keep the handler's own
		// setting.
		for (DownloadTask<File> task: mDownloadMaps.values()) {
			task.handler.setOnlyWifi(isOnlyWifi);
		}
	}

	/**
	 * Thresholds are strict, e.g. 2,097,152 gives "2.00 MB/s", exactly 1024 gives "1024.00 B/s",
	 * and zero or a negative speed gives "".
	 */
	public String formatSpeed(float speed) {
		String result = "";
		if (speed > (1024 * 1024)) {
			result = mDecimalFormat.format(speed / 1024 / 1024) + " MB/s";
		} else if (speed > 1024) {
			result = mDecimalFormat.format(speed / 1024) + " KB/s";
		} else if (speed > 0) {
			result = mDecimalFormat.format(speed) + " B/s";
		}
		return result;
	}

	private boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Map and index are changed together so both hold the same URLs.
	 */
	private void removeDownloadTask(String url) {
		mDownloadMaps.remove(url);
		mDownloadIndex.remove(url);
	}

	private void addDownloadTask(String url, DownloadTask<File> task) {
		mDownloadMaps.put(url, task);
		mDownloadIndex.add(url);
	}

    /**
     * @param context 上下文对象{@link Context}
     * @param downloadPath 下载路径（外置SD卡根路径开始）
     */
	public void setDownloadPath(Context context, String downloadPath) {
		// Adds the missing slashes, e.g. "app/dl" becomes "/app/dl/", so it can be appended to the
		// storage root.
		if (!TextUtils.isEmpty(downloadPath)) {
			if (!downloadPath.startsWith("/")) {
				downloadPath = "/" + downloadPath;
			}
			if (!downloadPath.endsWith("/")) {
				downloadPath = downloadPath + "/";
			}
		}

		if (hasSDCard()) {
			File directory = Environment.getExternalStorageDirectory();
			// With no path given, the app's external cache directory plus "/download/" is used.
			File dir = !TextUtils.isEmpty(downloadPath) ? new File(directory.getAbsolutePath() + downloadPath) : new File(context.getExternalCacheDir() + "/download/");
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			mDownloadDir = dir.getAbsolutePath();
		} else {
			mDownloadDir = context.getFilesDir().getAbsolutePath() + "/download/";
		}

		// getAbsolutePath drops the trailing slash, and addTask joins this directory directly to
		// the file alias.
		if (!mDownloadDir.endsWith("/")) {
			mDownloadDir = mDownloadDir + "/";
		}
	}

	public String getDownloadPath(Context context){
		if(TextUtils.isEmpty(mDownloadDir)){
			setDownloadPath(context, null);
		}

		return mDownloadDir;
	}

	public synchronized void registerListener(IDownloadListener listener) {
		if (listener != null) {
			if (!mDownloadListeners.contains(listener)) {
				mDownloadListeners.add(listener);
			}
		}
	}

	public void removeListener(IDownloadListener listener) {
		mDownloadListeners.remove(listener);
	}

	/**
	 * Returns copies in index order and skips URLs that are no longer in the map; setTaskLimit
	 * needs this snapshot because stopAllTask empties the map.
	 */
	private List<DownloadTask<File>> getDownloadTaskList() {
		List<DownloadTask<File>> holder = new ArrayList<>();
		for (int i = 0; i < mDownloadIndex.size(); i++) {
			DownloadTask<File> task = mDownloadMaps.get(mDownloadIndex.get(i));
			if (task != null) {
				holder.add(new DownloadTask<>(task));
			}
		}

		return holder;
	}

	/**
	 * A limit of zero or less is ignored. Otherwise each task is cancelled (listeners get
	 * onTaskCancel) and added again by URL and alias. Because the two-argument addTask is used,
	 * re-added tasks lose their progress notice flag and icon.
	 */
	public synchronized void setTaskLimit(Context context, int limit) {
		if (limit > 0) {
			List<DownloadTask<File>> holder = getDownloadTaskList();
			stopAllTask(context);
			mHttpDownload.setHttpThreadCount(limit);
			if (holder.size() > 0) {
				for (int i = 0; i < holder.size(); i++) {
					DownloadTask<File> task = holder.get(i);
					if (task != null) {
						addTask(context, task.url, task.fileAlias);
					}
				}
			}
		}
	}

	private void onDownloadError(Context context, String url, DownloadError downloadError) {
		for (IDownloadListener listener : mDownloadListeners) {
			listener.onError(context, url, downloadError.code, downloadError.message);
		}
	}

	public synchronized void addTask(Context context, final String url, final String fileAlias) {
		addTask(context, url, fileAlias, false, 0);
	}

	public synchronized void addTask(Context context, final String url, final String fileAlias,
									 boolean noticeOnUpdateProgress, int noticeIconDrawableId) {
		// Null arguments throw, while a missing network is only reported to listeners and nothing
		// is queued.
		if (context == null || url == null || fileAlias == null) {
			throw new IllegalArgumentException(DownloadError.ERROR_PARAM_NULL_POINTER.message);
		} else if (!NetworkUtil.isNetworkAvailable(context)) {
			onDownloadError(context, url, DownloadError.ERROR_NETWORK_DISCONNECTED);
		} else {
			if (TextUtils.isEmpty(mDownloadDir)) {
				setDownloadPath(context, null);
			}
			final StringBuffer savePath = new StringBuffer(mDownloadDir + fileAlias);

			// A finished file with this alias stops the add before the duplicate-URL check, so
			// onFileExist wins even if the URL is in progress.
			if (new File(savePath.toString()).exists()) {
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onFileExist(context, url, savePath.toString());
				}
			} else {
				if (mDownloadMaps.containsKey(url)) {
					for (IDownloadListener listener : mDownloadListeners) {
						listener.onTaskExist(context, url);
					}
				} else {
					// The notification layout is probed once, before any progress notice needs to
					// know whether a progress bar is shown.
					initNoticeLayout(context);
					// The download writes to, e.g., dir + "a.apk.tmp", and rename later turns that
					// into "a.apk".
					savePath.append(POSTFIX_TEMP);
					HttpHandler<File> httpHandler = mHttpDownload.download(context, url, savePath.toString(), true,
							callBack);
					// The returned handler is stored so callbacks can be matched to this task by
					// identity.
					addDownloadTask(url, new DownloadTask<File>(url, fileAlias, savePath.toString(), noticeOnUpdateProgress,
							noticeIconDrawableId, httpHandler));
					Logger.show("addTask mapsize =" + mDownloadMaps.size());
				}
			}
		}
	}

	/**
	 * Listeners get 0 as the downloaded length and the final path, not the temp one; the temp file
	 * is left in place, unlike in deleteTask.
	 */
	public synchronized void stopTask(Context context, final String url) {
		DownloadTask<File> httpDownloadTask = mDownloadMaps.get(url);
		if (httpDownloadTask != null && httpDownloadTask.handler != null) {
			httpDownloadTask.handler.stop();
			for (IDownloadListener listener : mDownloadListeners) {
				listener.onTaskCancel(context, url, 0, mDownloadDir + httpDownloadTask.fileAlias);
			}
			removeDownloadTask(url);
			Logger.show("stopTask mapsize =" + mDownloadMaps.size());
		}
	}

	public synchronized void stopAllTask(Context context) {
		if (mDownloadMaps.size() > 0) {
			List<String> keyList = new ArrayList<>();
			// The index is copied because removeDownloadTask changes it during the loop; tasks are
			// cancelled from the most recently added back to the first.
			keyList.addAll(mDownloadIndex);
			for (int i = keyList.size() - 1; i >= 0; i--) {
				String key = keyList.get(i);
				DownloadTask<File> httpDownloadTask = mDownloadMaps.get(key);
				httpDownloadTask.handler.stop();
				for (IDownloadListener listener : mDownloadListeners) {
					listener.onTaskCancel(context, httpDownloadTask.url, 0, mDownloadDir + httpDownloadTask.fileAlias);
				}
				removeDownloadTask(key);
			}
			Logger.show("stopTask mapsize =" + mDownloadMaps.size());
		}
	}

	/**
	 * savePath is the temp path while downloading; the file is deleted before listeners hear of
	 * it, and they get the same path.
	 */
	public synchronized void deleteTask(Context context, final String url) {
		DownloadTask<File> httpDownloadTask = mDownloadMaps.get(url);
		if (httpDownloadTask != null && httpDownloadTask.handler != null) {
			httpDownloadTask.handler.stop();
			httpDownloadTask.handler.cancel(true);
			deleteLocalFile(httpDownloadTask.savePath);
			removeDownloadTask(url);
			for (IDownloadListener listener : mDownloadListeners) {
				listener.onTaskDelete(context, url, httpDownloadTask.savePath);
			}
		}
	}

	/**
	 * A negative value falls back to 1000 ms, zero is accepted, and the notice gap is raised to at
	 * least this value.
	 */
	public void setUpdateProgressInterval(int updateProgressInterval) {
		if (updateProgressInterval < 0) {
			updateProgressInterval = 1000;
		}
		mUpdateProgressInterval = updateProgressInterval;
		callBack.setRate(mUpdateProgressInterval);
		if (mSendNoticeInterval < mUpdateProgressInterval) {
			mSendNoticeInterval = mUpdateProgressInterval;
		}
	}

	private void deleteLocalFile(String savePath) {
		if (!TextUtils.isEmpty(savePath)) {
			File file = new File(savePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Identity, not equality, is compared: after a URL is stopped and added again, late callbacks
	 * from the old handler fail this check and are dropped.
	 */
	private boolean isNeedToInform(HttpHandler<File> task, String url) {
		DownloadTask<File> thisTask = mDownloadMaps.get(url);
		return thisTask != null && thisTask.handler != null && thisTask.handler == task;
	}

	/**
	 * Needs the URL's entry to still be in the map, which is why onSuccess removes it only
	 * afterwards.
	 */
	private String getFilePath(String url) {
		return mDownloadDir + mDownloadMaps.get(url).fileAlias;
	}

	/**
	 * For example "/d/a.apk.tmp" becomes "/d/a.apk"; task.savePath changes only if renameTo
	 * succeeds.
	 */
	private boolean rename(DownloadTask<File> task, File file) {
		String filePath = file.getPath();
		boolean isSuccess = false;
		String newFilePath = filePath.substring(0, filePath.length() - POSTFIX_TEMP.length());
		File newFile = new File(newFilePath);
		if (file.renameTo(newFile)) {
			task.savePath = newFilePath;
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Builds an empty default notification, inflates its content layout and searches it for a
	 * ProgressBar; any exception stores 0, so the probe is not run again.
	 */
	private void initNoticeLayout(Context context) {
		if (mProgressBarIdOnNoticeLayout == -1) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			try {
				Notification notification = mBuilder.build();
				ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(notification.contentView.getLayoutId(), null);
				mProgressBarIdOnNoticeLayout = getProgressBarId(mViewGroup);
			} catch (Exception e) {
				mProgressBarIdOnNoticeLayout = 0;
			}
		}
	}

	/**
	 * Posts only when more than mSendNoticeInterval ms have passed, and returns whether it posted.
	 * The id is url.hashCode(), so each update for a URL replaces one notification, and URLs with
	 * equal hash codes share one.
	 */
	private boolean sendUpdateProgressNotice(Context context, String url, long lastSendNoticeTime, boolean isFinished) {
		boolean isSendNotice = false;
		if (System.currentTimeMillis() - lastSendNoticeTime > mSendNoticeInterval) {
			DownloadTask<File> task = mDownloadMaps.get(url);
			if (task != null && task.noticeOnUpdateProgress) {
				int id = task.url.hashCode();
				String title = String.valueOf(id);
				if (!TextUtils.isEmpty(task.fileAlias)) {
					title = task.fileAlias;
				}
				// These speed units are lowercase, unlike formatSpeed's.
				String progress = mDecimalFormat.format(task.progress) + "%";
				String speed = "";
				if (task.speed > (1024 * 1024)) {
					speed = mDecimalFormat.format(task.speed / 1024 / 1024) + " mb/s";
				} else if (task.speed > 1024) {
					speed = mDecimalFormat.format(task.speed / 1024) + " kb/s";
				} else if (task.speed > 0) {
					speed = mDecimalFormat.format(task.speed) + " b/s";
				}

				// Completion forces 100% and clears the speed whatever the last progress callback
				// reported.
				if (isFinished) {
					progress = "100%";
					speed = "";
					task.progress = 100;
				}

				if (task.mBuilder == null) {
					task.mBuilder = getDefaultNotificationOnUpdateProgress(context, title, progress, speed,
							task.remainTime, task.progress, task.noticeIconDrawableId);
				} else {
					// remainTime is in ms, e.g. 125000 gives "2分 5秒"; zero shows nothing.
					String time = "    剩余：" + ((task.remainTime / 1000 / 60) + "分 " + (task.remainTime / 1000 % 60) + "秒");
					if (task.remainTime == 0) {
						time = "";
					}
					task.mBuilder.setContentTitle(title + "    " + progress);
					task.mBuilder.setContentText(speed + time);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
					task.mBuilder.setContentIntent(pendingIntent);
					if (mProgressBarIdOnNoticeLayout > 0) {
						task.mBuilder.setProgress(100, (int) task.progress, false);
					}
				}

				for (IDownloadListener listener : mDownloadListeners) {
					listener.onPrepareTaskUpdatedNotification(context, url, task.mBuilder.build());
				}
				sendNotice(context, task.mBuilder.build(), id);
				isSendNotice = true;
			}
		}
		return isSendNotice;
	}

	/**
	 * Builds the first notice for a task. A drawable id of 0 uses the system download icon.
	 * Remaining time is shown in whole seconds only, e.g. 125000 ms gives "125秒".
	 */
	private NotificationCompat.Builder getDefaultNotificationOnUpdateProgress(Context context, String title, String progress,
																			  String speed, long remainTime, float percent, int noticeIconDrawableId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		if (noticeIconDrawableId == 0) {
			mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		} else {
			mBuilder.setSmallIcon(noticeIconDrawableId);
		}
		mBuilder.setTicker(title + " 开始下载");
		mBuilder.setContentTitle(title + "    " + progress);
		// remainTime is in milliseconds
		String time = "    剩余：" + remainTime / 1000 + "秒";
		if (remainTime == 0) {
			time = "";
		}
		mBuilder.setContentText(speed + time);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		mBuilder.setContentIntent(pendingIntent);
		if (mProgressBarIdOnNoticeLayout > 0) {
			mBuilder.setProgress(100, (int) percent, false);
		}
		return mBuilder;
	}

	/**
	 * Depth-first search that returns the id of the first ProgressBar found, or 0 if there is
	 * none.
	 */
	private int getProgressBarId(ViewGroup viewGroup) {
		int id = 0;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				id = getProgressBarId((ViewGroup) child);
				if (id != 0) {
					break;
				}
			} else if (child instanceof ProgressBar) {
				id = child.getId();
				break;
			}
		}
		return id;
	}

	private void sendNotice(Context context, Notification notification, int id) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}

    private void removeNotice(Context context, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

}
