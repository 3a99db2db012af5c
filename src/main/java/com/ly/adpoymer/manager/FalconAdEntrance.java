/*
 * A lazily created singleton. Its init builds a WebView from the given context only to read the
 * default WebView user agent into the static userAgentString.
 */
package com.ly.adpoymer.manager;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class FalconAdEntrance {
    private static FalconAdEntrance instance;

    public static String userAgentString;

    public static FalconAdEntrance getInstance() {
        if (instance == null) {
            instance = new FalconAdEntrance();
        }
        return instance;
    }


    public void init(Context context) {


        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        userAgentString = webSettings.getUserAgentString();


    }

    public void falconDestory(Context context) {

    }


}
