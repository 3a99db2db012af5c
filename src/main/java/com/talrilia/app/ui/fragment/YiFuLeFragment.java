/*
 * Shows a remote news-list page in a WebView and passes it a Base64-encoded JSON object of device
 * details as a query parameter. The webView and progressBar fields are filled by loadViewLayout,
 * so processLogic and setListener depend on it having run first. processLogic sets up the
 * WebView's layout and scripting, and setListener installs the page, progress and back-key
 * handlers before building the payload and loading the page. The presenter is created, but its
 * list, banner and error callbacks do nothing here, so the page alone supplies the content.
 */
package com.talrilia.app.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrilia.app.R;
import com.talrilia.app.base.BaseMvpFragment;
import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.presenter.NewsListPresenter;
import com.talrilia.app.utils.DeviceUtil;
import com.talrilia.app.utils.IntenetUtil;
import com.talrilia.app.utils.SystemUtil;
import com.talrilia.app.view.INewsListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YiFuLeFragment extends BaseMvpFragment<NewsListPresenter> implements INewsListView {

    @BindView(R.id.webView)
    public WebView webView;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter(this);
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup viewGroup) {
        // With a null parent, the inflated root gets no layout params from a container; the caller
        // receives the view and attaches it.
        View view = inflater.inflate(R.layout.fragment_webview, null);
        // Fills the @BindView fields from this view; without it webView and progressBar stay null,
        // and processLogic and setListener would throw.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void processLogic() {
        // Single-column layout, together with the wide viewport and overview mode below, fits the
        // page to the screen width instead of showing it at desktop width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置webview支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts use localStorage and sessionStorage, which are off unless enabled
        // here.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultFontSize(18);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

    }

    @Override
    protected void setListener() {
        setWebViewClient();
        setWebChormClient();
        setOnkeyListener();
        // Keys are added one by one; if a put throws JSONException, the keys already added are
        // still serialized and sent below.
        JSONObject obj = new JSONObject();
        WindowManager windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            obj.put("bn", SystemUtil.getDeviceBrand());
            obj.put("mn", SystemUtil.getSystemModel());
            obj.put("os",1);
            // dw and dh are the default display's width and height in pixels.
            obj.put("dw",windowManager.getDefaultDisplay().getWidth());
            obj.put("dh",windowManager.getDefaultDisplay().getHeight());
            obj.put("imei",SystemUtil.getIMEI(getContext()));
            obj.put("mac",DeviceUtil.getMac(getContext()));
            obj.put("anid",SystemUtil.getAndroidId(getContext()));
            obj.put("net", IntenetUtil.getNetworkState(getContext()));     //   network type
            // getLocation is called once for each coordinate, so longitude and latitude come from
            // two separate calls.
            obj.put("longitude",DeviceUtil.getLocation(getContext()).lng); //   longitude
            obj.put("latitude",DeviceUtil.getLocation(getContext()).lat); //     float  latitude
            obj.put("screen", SystemUtil.isScreenChange(getContext()));    // Orientation
            obj.put("mnc", SystemUtil.getOperatorName(getContext())); //  operator name
            obj.put("density", DeviceUtil.getDeviceInfo(getContext()).screenDensity);  //屏幕密度
            obj.put("ver",SystemUtil.getSystemVersion());   //系统版本号

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on one line, and Uri.encode then escapes the '+', '/' and
        // '=' that Base64 can contain, so the value survives as a query parameter; for example
        // "{}" becomes "e30=" and then "e30%3D".
        String encode_message = new String(Base64.encode(obj.toString().getBytes(), Base64.NO_WRAP));
        // ADUID comes from DeviceUtil.getIMEI and is not URL-encoded, while the "imei" key inside
        // the payload comes from SystemUtil.getIMEI.
        webView.loadUrl("https://ads.example/ADPro/ADNewsList.aspx?ADUID=" + DeviceUtil.getIMEI(getContext())+"&p="+Uri.encode(encode_message));

    }
    /**
     * These view callbacks are empty; nothing in this fragment requests a news list or banners
     * through the presenter.
     */
    @Override
    public void onGetNewsListSuccess(HomeListEntry homeListEntry, boolean isloadMore) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onGetBannerList(List<HomeBannerItemEntry> homeBannerItemEntryList) {

    }
    private void setWebChormClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and updates it, so a
                // later navigation brings the bar back after an earlier load has finished.
                if (newProgress == 100) {
                    progressBar.setVisibility (View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }
    private void setWebViewClient() {
        // Installing any WebViewClient keeps link navigation inside this WebView; both overrides
        // only call super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    private void setOnkeyListener() {
        //设置返回键盘监听

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;
                // Only the back key's down event is checked; if the page history has an entry it
                // goes back one page and consumes the key, otherwise returning false leaves back
                // handling to the host as usual.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if(webView.canGoBack()){
                            webView.goBack();
                            consumed = true;
                        }
                        else
                        {
                            consumed = false;
                        }
                    }
                return consumed;
            }

        });
    }
}
