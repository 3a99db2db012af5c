/*
 * Android helper routines for ad handling: opening URLs and apps through intents, converting
 * between dp and pixels, checking whether a package is installed, reading file size and network
 * type, and reporting statistics. The main path is executeClick, which takes the first event of a
 * creative. It either opens the event value in a browser or, for app events, extracts a download
 * URL through getUrl and changeUrl. It then starts a download or launches the installed package.
 * Both intent launchers set FLAG_ACTIVITY_NEW_TASK so that a Context that is not an Activity can
 * start them.
 */
package com.ly.adpoymer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.model.ServerParam;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.List;

public class ProjectUtil {
    /**
     * 用浏览器打开URL
     *
     * @param context Context对象
     * @param url     完整的URL地址
     */
    public static void openWithBrowser(Context context, String url) {
        // Any exception, including one for having no activity to handle the URI, is printed and
        // swallowed, and an empty or null url does nothing.
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value: 45 px at density 2.0 gives
        // 22.5 + 0.5 = 23.0, which becomes 23.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15.
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * 检查apk是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApkInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // A package that does not exist raises NameNotFoundException, which the catch below
            // turns into false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 开启app
     *
     * @param context
     * @param packagename
     */
    public static void startApp(Context context, String packagename) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        // A package without a launcher activity has nothing to open.
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    /**
     * 获取文件大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFileSizes(File f) throws Exception {
        long s = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            try {
                // available() returns an int count of readable bytes, so the result never exceeds
                // Integer.MAX_VALUE; a missing file is logged and yields 0.
                s = fis.available();
            } finally {
                fis.close();
            }
        } else {
            LogUtil.i("文件不存在");
        }
        return s;
    }

    /**
     * wifi是否有效
     *
     * @param context
     * @return
     */
    public boolean isWifiAvailable(Context context) {
        boolean isAvailable = false;
        // Only the type of the active network is checked, and having no active network gives
        // false.
        NetworkInfo networkINfo = getNetWorkInfo(context);
        if (networkINfo == null) {
            return isAvailable;
        }

        if (ConnectivityManager.TYPE_WIFI == networkINfo.getType()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * 获取网络信息
     *
     * @param context
     * @return
     */
    private NetworkInfo getNetWorkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A failure to get the service or its network info is printed, and the method then
            // returns null.
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    /**
     * 上传统计事件
     */
    public static void pushStatistics(final Context context, final int adId, final int actionType, final String uid) {
        // Passes 0 as the fourth argument, and both callbacks only log, so the caller gets no
        // success or failure signal.
        AdNetInterfaceManager.getInstance(context).sendStatistics(context,adId, actionType, 0, uid, new Response.Listener() {

            @Override
            public void onResponse(String json) {
                LogUtil.i("statistics  success json " + json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String errorCode) {
                LogUtil.i("statistics  error " + errorCode);
            }
        });
    }


    /**
     * 点击
     *
     * @param context
     */
    public static void executeClick(Context context, ServerParam.Creative creative) {
        List<ServerParam.Event> eventList = creative.getEvent();// 行为数据
        // Only the first event of the creative is acted on, and a null or empty list makes the
        // click do nothing.
        if (eventList == null || !(eventList.size() > 0)) {
            return;
        }

        ServerParam.Event event = eventList.get(0);
        ServerParam.AT event_key = event.getEvent_key();
        String event_value = event.getEvent_value();
        LogUtil.i("fmobi click url " + event_value);

        // A link event opens its value as-is, an app event first reduces its value to a download
        // URL, and any other key does nothing.
        if (event_key.equals(ServerParam.AT.link)) {
            openWithBrowser(context, event_value);
        } else if (event_key.equals(ServerParam.AT.app)) {
            String url = getUrl(event_value);
            ServerParam.App app = creative.getApp(); // apk包名与app名字
            // Without app metadata nothing happens. A package that is not installed is downloaded
            // from the resolved url with a toast shown, and an installed one is launched instead.
            if (app != null) {
                if (!checkApkInstalled(context, app.getApp_package())) {
                    ApkBean apkBean = new ApkBean(app.getApp_package(), app.getApp_name(), url);
                    AdDownLoadManager.startDownLoadApk(context, apkBean);
                    Toast.makeText(context, "正在下载，请耐心等待", Toast.LENGTH_SHORT).show();
                } else {
                    ProjectUtil.startApp(context, app.getApp_package());
                }
            }
        }
    }

    private static String getUrl(String eventValue) {
        if (!eventValue.contains("%%")) {
            try {
                String[] targetParts = eventValue.split("target=");
                if (targetParts.length > 1) {
                    eventValue = URLDecoder.decode(targetParts[1]);
                    if (!eventValue.contains("%%")) {
                        String[] innerParts = eventValue.split("target=");
                        if (innerParts.length > 1) {
                            eventValue = URLDecoder.decode(innerParts[1]);
                        }
                    }
                    eventValue = changeUrl(eventValue);
                }
            } catch (Exception e) {
            }
        } else {
            eventValue = changeUrl(eventValue);
        }
        return eventValue;
    }

    private static String changeUrl(String url) {
        // Each group is replaced only when its first token is present. %%LON%% and %%LAT%% become
        // "0.0", and the four DOWNX, DOWNY, UPX and UPY tokens are removed, so a lone %%LAT%%
        // stays in the URL.
        if (url.contains("%%LON%%")) {
            url = url.replace("%%LON%%", "0.0");
            url = url.replace("%%LAT%%", "0.0");
        }
        if (url.contains("%%DOWNX%%")) {
            url = url.replace("%%DOWNX%%", "");
            url = url.replace("%%DOWNY%%", "");
            url = url.replace("%%UPX%%", "");
            url = url.replace("%%UPY%%", "");
        }
        return url;
    }
}
