/*
 * Lists installed apps that are user apps or updated system apps. Each entry carries the app's
 * name, package name, version name and apk modification time, read through the PackageManager
 * taken in the constructor.
 */
package com.talrilia.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInfoService {

    private Context context;
    private PackageManager pm;

    public AppInfoService(Context context){
        this.context=context;
        pm =context.getPackageManager();//获取packagemanager
    }

    /**
     * 获得程序的名字,包名,版本号,修改时间
     * @return  app的集合
     */
    public List<AppInfo> getAppInfos() {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        //返回安装在系统中的所有程序包的application节点的信息
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        // Every field is filled before filterApp decides, so system apps that get excluded are
        // still fully read.
        for (ApplicationInfo info : applicationInfos) {
            AppInfo appInfo = new AppInfo();

            // 获得应用程序的apk文件的路径
            String dir = info.publicSourceDir;
            // 获得应用程序的apk文件的最后一次修改时间，离1970.1.1 00:00:00的偏移量，单位毫秒
            long time = new File(dir).lastModified();
            appInfo.setDate(time);

            // 获得应用程序的名称
            String app_name = info.loadLabel(pm).toString();
            appInfo.setAppName(app_name);

            // 获得应用程序的包名
            String packageName = info.packageName;
            appInfo.setPackageName(packageName);

            // If the package can't be found, its version is left unset but the app is still kept.
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                //获取版本号
                String app_version = packageInfo.versionName;
                appInfo.setAppVersion(app_version);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //调用过滤方法
            boolean isUserApp=filterApp(info);
            //是用户app
            if(isUserApp){
                appInfos.add(appInfo);
            }
        }
        return appInfos;
    }

    /**
     * Returns true for a system app that has been updated or for any non-system app, and false
     * only for a system app that hasn't been updated. For example, flags with FLAG_SYSTEM alone
     * give false.
     */
    public boolean filterApp(ApplicationInfo info){
        //条件一,判断出是否是被更新过的系统级应用
        //将其转换成二进制.
        //判断某一位是否是1
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ){
            return true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            //条件二:判断出是否不是系统级应用
            return true;
        }
        return false;
    }
}
