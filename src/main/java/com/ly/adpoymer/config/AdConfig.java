/*
 * Keeps the application context and, when constructed, registers broadcast receivers with it: one
 * for finished system downloads, handled by CompleteReceiver, and one that records screen state as
 * the boolean preference "is_screen_on". setConfigMode returns the same instance so it can be
 * chained after the constructor.
 */
package com.ly.adpoymer.config;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ly.adpoymer.util.PreferanceUtil;

public class AdConfig {
    public String runMode = null;
    public static final String CONFIG_DEFAULT = "config_default";
    public static final String CONFIG_EVERYTIME = "config_everytime";
    public String configMode = null;
    public Context context;

    public AdConfig(Context context)
    {
        // The application context is stored instead of the caller's, so the receivers registered
        // below are tied to the process rather than to an Activity that may be destroyed.
        this.context = context.getApplicationContext();
        registerAllRecevier();
        startScreenBroadcastReceiver();
    }

    private void registerAllRecevier()
    {
        startScreenBroadcastReceiver();
        startDownloadRecevier();
    }

    public AdConfig setConfigMode(String configMode) {
        this.configMode = configMode;
        return this;
    }

    private void startDownloadRecevier()
    {
        CompleteReceiver completeReceiver = new CompleteReceiver();
        //注册下载广播
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    private void startScreenBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // USER_PRESENT is listened for only when the keyguard service is available.
        if(km!=null){
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        //注册它
        ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
        context.registerReceiver(mScreenReceiver, filter);
    }
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // Screen off writes false, and only unlocking (USER_PRESENT) writes true, so a screen
            // that turns on but stays locked still reads false.
            if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
                PreferanceUtil.saveBoolean(context,"is_screen_on",false);
            } else if (Intent.ACTION_USER_PRESENT.equals(action))
            {
                PreferanceUtil.saveBoolean(context,"is_screen_on",true);
            }

        }

    }
}
