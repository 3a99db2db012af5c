/*
 * Downloads advertised APKs through the system DownloadManager into a fixed folder on external
 * storage and opens the package installer for them. startDownLoadApk normalizes the file name,
 * then either installs at once when the file already exists or records the ApkBean in apkMap and
 * enqueues the download, after which CompleteReceiver finds the bean by the same name and calls
 * handleOtherApk. downFile is a separate direct-HTTP path that streams a URL into a file through
 * FileUtils.
 */
package com.ly.adpoymer.http;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.util.FileUtils;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.ProjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AdDownLoadManager {


    /**
     * Folder name directly under the external storage root; CompleteReceiver rebuilds the same
     * path from it, so both sides must agree.
     */
    public static final String APK_PARENT_NAME="AdPoymerDownLoad";
    /**
     * Content-Length header values keyed by the key given to getInputStreamFromURL, which is the
     * file name when called from downFile; a value is null when the header is absent.
     */
    private static Map<String,String> headerFieldMap = new HashMap<String,String>();
    /**
     * Pending downloads keyed by APK file name including the ".apk" suffix, shared with
     * CompleteReceiver.
     */
    public static Map<String, ApkBean> apkMap = new HashMap<>();

    public static void startDownLoadApk(Context context,ApkBean apkbean)
    {
        String apkName = apkbean.getAppName();
        // An empty name starts nothing; otherwise "Game" becomes "Game.apk", while "Game.apk" is
        // kept as is.
        if(!TextUtils.isEmpty(apkName))
        {
            if(!apkName.endsWith(".apk")){
                apkName=apkName+".apk";
            }
            startDownLoadByDownloadManager(context,APK_PARENT_NAME,apkName,apkbean);
        }
    }

    @SuppressLint("NewApi")
    private static void startDownLoadByDownloadManager(Context context ,String otherApkParentName ,String apkName,ApkBean apkbean)
    {
        //判断apk是否已经下载
        String apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + otherApkParentName + "/" +apkName;
        if(new File(apkFilePath).exists()) {
            LogUtil.i("isApkCanInstall return true ");
            apkbean.setLocalUrl(apkFilePath);
            handleOtherApk(context,apkbean);
        }else {
            // Stored before enqueueing so the bean is already in the map when the completion
            // broadcast arrives.
            apkMap.put(apkName,apkbean);
            String apkparentpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + otherApkParentName  ;
            File parentFile = new File(apkparentpath);
            if (!parentFile.exists()) {
                parentFile.mkdir();
            }
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request down = new DownloadManager.Request(
                        Uri.parse(apkbean.getDownLoadUrl()));
                down.setDestinationInExternalPublicDir(otherApkParentName, apkName);
                //设置允许使用的网络类型，这里只允许wifi
                down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                downloadManager.enqueue(down);

            }catch (Exception e){
                // Any failure, such as a missing storage permission, is only logged, and the bean
                // stays in apkMap.
                LogUtil.e("缺少必要的权限，点击无效");
            }

        }
    }

    /**
     * 安装apk
     *
     * @param context
     */
    public static void handleOtherApk(Context context,ApkBean apkbean) {
        // Opens the system installer for the bean's local file unless the path is empty or the
        // package named by getPkName is already installed.
        String pkname = apkbean.getPkName();
        String apkFilePath = apkbean.getLocalUrl();
        if (TextUtils.isEmpty(apkFilePath)) {
            LogUtil.i("sd卡找不到本地路径，安装失败");
            return;
        }

        //先判断手机是否安装过
        if(!ProjectUtil.checkApkInstalled(context,pkname)){
            // FLAG_ACTIVITY_NEW_TASK is needed because the context can be the application context,
            // which cannot start an activity without a new task.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //这个是必须的
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = Uri.fromFile(new File(apkFilePath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7 refuses a file URI in an intent: the installer gets a content URI to read.
                apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkFilePath));
                // The authority must match a FileProvider declared in the manifest as the package
                // name plus ".fileprovider"; the read grant lets the installer open the content
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            context.startActivity(intent);

        }

    }
    /**
     * Returns the written file's path, or null when writing yields no file or any exception
     * occurs; the stream is closed in finally either way. Example: path "dl" and fileName "a.apk"
     * give the relative name "dl/a.apk", and an empty path gives just "a.apk".
     */
    public static String downFile(String urlStr, String path, String fileName) {
        LogUtil.i("downFile----path = " + path + "   fileName = " + fileName+" url "+urlStr);
        String filePath = null;
        InputStream inputstream = null;
        try {
            FileUtils fileUtils = new FileUtils();
            String  file = path+ File.separator + fileName;
            if(path.equals("")){
                file=fileName;
            }
            // An existing copy is deleted first, resolved against the external storage root, so
            // the new download replaces it.
            if(fileUtils.isFileExist(file))
            {
                file = Environment.getExternalStorageDirectory() + "/" + file;
                LogUtil.i("delete file path "+file);
                fileUtils.DeleteFile(new File(file));
            }

            inputstream = getInputStreamFromURL(urlStr, fileName);
            LogUtil.i("inputstream  "+inputstream);
            File resultFile = fileUtils.write2SDFromInput(path, fileName, inputstream);
            LogUtil.i("downFile- resultFile  "+resultFile);
            if (resultFile == null) {
                return filePath;
            }
            filePath = resultFile.getPath();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(e.getMessage());
        }
        finally {
            if(inputstream!=null)
            {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * Returns null on a malformed URL or I/O error. Reading the Content-Length header opens the
     * connection, so the header is recorded before the body stream is taken.
     */
    public static InputStream getInputStreamFromURL(String urlStr,String key) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            headerFieldMap.put(key,urlConn.getHeaderField("Content-Length"));
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

}
