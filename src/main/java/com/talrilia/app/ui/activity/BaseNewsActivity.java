/*
 * Loads one URL, passed as the "url" extra, into a WebView with JavaScript on. Load progress goes
 * to a progress bar. Back steps through the page history before it leaves the screen.
 */
package com.talrilia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrilia.app.R;

/**
 * A web page screen: the url it is started with, in a WebView.
 */
public class BaseNewsActivity extends AppCompatActivity {
    private WebView webView;

    /**
     * The context must be an activity, because no FLAG_ACTIVITY_NEW_TASK is set. The extra key is
     * written only here and in onCreate, so the two must stay in step.
     */
    public static void startWebDetial(Context context, String url) {
        Intent intent = new Intent(context, BaseNewsActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps taps on links inside this WebView instead of handing them to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the bar's default maximum of 100.
                progressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and only with no history left does it close the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
