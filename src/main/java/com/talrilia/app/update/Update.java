/*
 * Checks the server for a newer app version, offers it in a dialog, and starts a download service;
 * each check also posts a device-information record. The constructor registers a connectivity
 * receiver on the given context, so callers need UnregisterReceiver to release it.
 * obtainNewVersion reads the installed version code and posts an UpdateRequest. In the response
 * callback, only a higher server version code builds the dialog, notifies registered IUpdate
 * listeners on button presses, and reports an apk that was already downloaded. Listeners are kept
 * in a synchronized list that both registration calls and dialog callbacks use.
 */
package com.talrilia.app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.talrilia.app.base.AppClientNew;
import com.talrilia.app.base.BasePresenter;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.DeviceRequestInfo;
import com.talrilia.app.model.UpdateRequest;
import com.talrilia.app.model.UpdateResponeEntry;
import com.talrilia.app.service.DownloadIntentService;
import com.talrilia.app.update.downloader.Downloader;
import com.talrilia.app.utils.DeviceUtil;
import com.talrilia.app.utils.IntenetUtil;
import com.talrilia.app.utils.NetworkUtil;
import com.talrilia.app.utils.SystemUtil;
import com.talrilia.app.view.IUpDataView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Update extends BasePresenter<IUpDataView> {

    /**
     * A synchronized LinkedList; registerListener skips null and listeners already present, as
     * judged by equals.
     */
    private   List<IUpdate> mIUpdates;

    private Context mContext;

    private String mDownloadUrl;
    private String mVersionName;
    private boolean isForceUpdate;
    /**
     * Set by obtainNewVersion from DeviceUtil; if that throws it stays 0, and then any server
     * version code above 0, such as 1, brings up the dialog.
     */
    int versionCode;
    private int mdrawable;
    private String appname;
    /**
     * Assigned by packageIsExist and read for onFileExist; it is null until a check has reached
     * packageIsExist.
     */
    private StringBuffer savePath;
    public Update(Context context,int drawable,IUpDataView iUpDataView) {
        super(iUpDataView);
        mContext = context;
        mdrawable=drawable;
        mIUpdates= Collections.synchronizedList(new LinkedList<IUpdate>());
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered on mContext until UnregisterReceiver is called.
        mContext.registerReceiver(networkBroadcast, filter);
    }

    public void UnregisterReceiver(){
        if(networkBroadcast!=null){
            // Clearing the field makes a second call a no-op, because unregistering a receiver
            // twice throws IllegalArgumentException.
            mContext.unregisterReceiver(networkBroadcast);
            networkBroadcast=null;
        }
    }

    /**
     * 添加监听器
     */
    public synchronized void registerListener(IUpdate listener){
        if(listener != null && !mIUpdates.contains(listener)) {
            mIUpdates.add(listener);
        }
    }

    public void removeListener(IUpdate listener) {
        mIUpdates.remove(listener);
    }


    public synchronized void obtainNewVersion() {
        try {
            versionCode = DeviceUtil.getVersionCode(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UpdateRequest updateRequest = new UpdateRequest();
        updateRequest.setPackageName(mContext.getPackageName());
        try {
            // On NameNotFoundException the request keeps whatever version code UpdateRequest
            // defaults to.
            updateRequest.setVersionCode(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The callback runs when the response arrives; postDeviceInfo below is sent straight away
        // without waiting for it.
        addSubscription(AppClientNew.getApiService().postUpdate(updateRequest), new SubscriberCallBack<UpdateResponeEntry>() {
            @Override
            protected void onSuccess(UpdateResponeEntry updateResponeEntry) {
                mDownloadUrl =updateResponeEntry.getAppStoreUrl();
                String content =updateResponeEntry.getAppDesc();
                // 版本比较
                mVersionName = updateResponeEntry.getVersionName();
                // getName keeps only the text after the last path separator, so an app name "a/b"
                // with version "1.2" gives "b1.2".
                appname = new File(updateResponeEntry.getAppName()+mVersionName).getName();
                // Only a value of 1 forces the update; any other value offers confirm and cancel.
                isForceUpdate = updateResponeEntry.getForceUpdate()==1;
                // The comparison is strict, so an equal or lower server version shows nothing and
                // calls no listener.
                if (updateResponeEntry.getVersionCode() > versionCode) {
                    // Called before the dialog because it sets savePath; when the exact file is
                    // missing, it also deletes every other apk in the download directory.
                    final boolean isExist = packageIsExist();
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setMessage(content);
                    builder.setTitle("发现新版本");

                    if (isForceUpdate) {
                        // A forced update gets only a positive button, so the dialog offers no
                        // cancel choice.
                        builder.setPositiveButton("发现新版本", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                for (IUpdate listener : mIUpdates) {
                                    listener.onForceUpdate();
                                }
                                download();
                            }
                        });
                    } else {
                        builder.setPositiveButton("确     定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                for (IUpdate listener : mIUpdates) {
                                    listener.onFinish();
                                }
                                download();
                            }
                        });
                        builder.setNegativeButton("取     消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancelling still queues a background download through
                                // Downloader, named appname plus ".apk", but only while on Wi-Fi.
                                if (NetworkUtil.isWifi(mContext)){
                                    Downloader.getInstance().addTask(mContext,mDownloadUrl,appname+".apk",false,mdrawable);
                                }
                                for(IUpdate listener : mIUpdates) {
                                    listener.onFinish();
                                }
                            }
                        });
                    }

                    builder.create().show();
                    // Runs right after show, before any button is pressed, and passes the full apk
                    // path to every listener.
                    if (isExist) {
                        for (IUpdate listener : mIUpdates) {
                            listener.onFileExist(savePath.toString());
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures go only to SubscriberCallBack's default handling; listeners get no
                // callback, so onFinish never fires for a failed check.
                super.onError(e);


            }
        });
                // 发送一次设备信息.
        postDeviceInfo();
    }


    /**
     * 发送设备信息, 暂未用到返回值.
     */
    private void postDeviceInfo() {


        // Collects screen, network, operator, location and identifier fields into one
        // DeviceRequestInfo; idfa is always sent as an empty string, and location is read twice,
        // once per coordinate.
        WindowManager windowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DeviceRequestInfo deviceRequestInfo = new DeviceRequestInfo();
        deviceRequestInfo.setImei(DeviceUtil.getIMEI(mContext));  //IMEI
        deviceRequestInfo.setIdfa("");  //	IDFA（Identifier For Advertising）
        deviceRequestInfo.setMac(DeviceUtil.getMac(mContext));  //MAC地址
        deviceRequestInfo.setBrand(Build.PRODUCT);
        deviceRequestInfo.setOs(1); // 系统类型
        deviceRequestInfo.setOsver(Build.VERSION.RELEASE);//系统版本号
        deviceRequestInfo.setModel(Build.MODEL);  // 终端型号
        deviceRequestInfo.setCw(windowManager.getDefaultDisplay().getWidth());  //	屏幕宽度
        deviceRequestInfo.setCh(windowManager.getDefaultDisplay().getHeight()); //	屏幕高度
        deviceRequestInfo.setNet(IntenetUtil.getNetworkState(mContext)); //	网络状态
        deviceRequestInfo.setOp(SystemUtil.getOperatorName(mContext));     //	运营商
        deviceRequestInfo.setLat(DeviceUtil.getLocation(mContext).lat); //  纬度
        deviceRequestInfo.setLon(DeviceUtil.getLocation(mContext).lng);   //  经度
        deviceRequestInfo.setCori(SystemUtil.isScreenChange(mContext));    //	Orientation
        deviceRequestInfo.setDensity(DeviceUtil.getDeviceInfo(mContext).screenDensity);  //屏幕密度
        deviceRequestInfo.setIp(DeviceUtil.getLocalIpAddress());   //   IP地址
        // The response is ignored on success, and errors are left to SubscriberCallBack's default
        // handling.
        addSubscription(AppClientNew.getApiService().postDeviceInfo(deviceRequestInfo), new SubscriberCallBack<Object>() {
            @Override
            protected void onSuccess(Object entry) {

            }
        });
    }


    private BroadcastReceiver networkBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A device without wifi or a mobile radio has no NetworkInfo for it, so its state is null.
            NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State stateWifi = wifi == null ? null : wifi.getState();
            NetworkInfo.State state3G = mobile == null ? null : mobile.getState();
            // Because && binds tighter than ||, this reads as three cases: Wi-Fi down with mobile
            // up, both down (both needing non-null state), or Wi-Fi up.
            if (stateWifi != null && state3G != null && NetworkInfo.State.CONNECTED != stateWifi
                    && NetworkInfo.State.CONNECTED == state3G
                    || stateWifi != null && state3G != null && NetworkInfo.State.CONNECTED != stateWifi
                    && NetworkInfo.State.CONNECTED != state3G
                    /**
                     * Wifi 已连接
                     */
                    || stateWifi != null && NetworkInfo.State.CONNECTED == stateWifi) {
                // mDownloadUrl is null until obtainNewVersion has received a response.
                if (mDownloadUrl == null || "".equals(mDownloadUrl)) {
                    return;
                }
            }

        }
    };

    private void download(){
        Intent intent = new Intent(mContext, DownloadIntentService.class);
        // The extra keys must match the names DownloadIntentService reads; the service gets the
        // URL from the last successful check.
        intent.putExtra("service.intent.version_name", mVersionName);
        intent.putExtra("service.intent.download_url", mDownloadUrl);
        mContext.startService(intent);
    }

    private boolean packageIsExist(){

        // When Downloader has no directory yet, asking it to set its download path fills
        // mDownloadDir before it is used below.
        if (TextUtils.isEmpty(Downloader.mDownloadDir)) {
            Downloader.getInstance().setDownloadPath(mContext,null);
        }
        // Plain concatenation, so mDownloadDir must end with a separator; for example "/x/dl/" and
        // "b1.2" give "/x/dl/b1.2.apk".
        savePath=new StringBuffer(Downloader.mDownloadDir+appname+".apk");
        // 文件是否存在？
        File temp = new File(savePath.toString());
        if (temp.exists()){
            return true;
        }else {
            File file = new File(Downloader.mDownloadDir);
            // listFiles returns null when the path is not a readable directory, and the null check
            // then skips the cleanup.
            File[] files =file.listFiles();
            if (files!=null) {
                for(int i = 0; i < files.length; i++) {
                    // Any file whose path ends in ".apk" is deleted, which clears packages left
                    // from other versions before false is returned.
                    if(files[i].toString().endsWith(".apk")) {
                        files[i].delete();}
                }
            }
        }
        return false;
    }

}
