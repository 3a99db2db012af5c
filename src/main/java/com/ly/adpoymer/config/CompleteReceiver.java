/*
 * Reacts to the system download-complete broadcast. It looks up the finished download's title and
 * rebuilds the APK path under the shared download folder. It then fetches the ApkBean that
 * AdDownLoadManager stored under that name and hands a non-empty file to
 * AdDownLoadManager.handleOtherApk for installation.
 */
package com.ly.adpoymer.config;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.util.FileUtils;
import com.ly.adpoymer.util.LogUtil;

import java.io.File;

public class CompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //下载完成之后可以干点什么事情，已经在通知栏有提示了
        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        LogUtil.i("download manager finish "+myDwonloadID);
        // The download title serves as both the file name and the apkMap key, so it must equal the
        // name used when the download was enqueued; downloads missing from the map stop at the
        // null check below.
        String fileName = getFileName(context,myDwonloadID);
        if(fileName!=null ){

            String apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AdDownLoadManager.APK_PARENT_NAME + "/" + fileName;
            LogUtil.i("apkFilePath  "+apkFilePath);
            if(new File(apkFilePath).exists()) {
                ApkBean apkbean = AdDownLoadManager.apkMap.get(fileName);
                if (apkbean == null) {
                    return;
                }
                apkbean.setLocalUrl(apkFilePath);
                if(!TextUtils.isEmpty(apkFilePath))
                {
                    long fileSize = 0;
                    // A size of 0, whether from an empty file or from an exception here, keeps the
                    // installer from being launched.
                    try {
                        fileSize = FileUtils.getFileSizes(new File(apkFilePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(fileSize!=0)
                    {
                        AdDownLoadManager.handleOtherApk(context,apkbean);
                    }
                }
            }

        }

    }

    /**
     * Queries DownloadManager for the row with this id and returns its title column, or null when
     * the cursor is null or has no row; the cursor is closed before returning in both cases.
     */
    @SuppressLint("NewApi")
    private String  getFileName(Context context,long lastDownloadId) {
        DownloadManager dowanloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        //在筛选查询中添加一个下载请求
        query.setFilterById(lastDownloadId);
        //查询下载请求的状态
        Cursor c = dowanloadmanager.query(query);
        String filename = null;
        if (c != null && c.moveToFirst()) {
            int fileNameIdx =
                    c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            filename = c.getString(fileNameIdx);

        }
        if (c != null) {
            c.close();
        }
        return filename;
    }
}
