/*
 * Shows a full-screen splash ad from a server creative and reports what happens to a
 * SpreadListener. The constructor builds the image, logo and skip button, then starts an async
 * load of the banner image. When the load succeeds, the views are added to the host ViewGroup, a
 * five-second countdown starts, and an impression is sent. A click sends click statistics and then
 * either opens a link, opens an installed app, or starts an APK download, as the creative's first
 * event says. Touch coordinates recorded in onTouch are later filled into URL macros, and close()
 * tears everything down.
 */
package com.ly.adpoymer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.interfaces.SpreadListener;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ServerParam;
import com.ly.adpoymer.util.AsyncImageLoader;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;
import com.ly.adpoymer.util.ProjectUtil;

import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAdView implements View.OnClickListener,View.OnTouchListener{
	
	private ImageView img;
	private Context context;
	private int aid;
	private SpreadListener listener;
	private ServerParam.Creative creative;
	private ViewGroup viewGroup;
    private String key;
    private ConfigResponseModel.Config bean;
    private ImageView logoImg;
    private TextView closeBt;
    /**
     * Raw screen coordinates of the last press and release. They stay 0.0 until a touch arrives,
     * and they are substituted into the %%DOWNX%%-style macros of click and impression URLs.
     */
    private float mPressX;
    private float mPressY;
    private float mUpX;
    private float mUpY;
    
    /**
     * The context must be an Activity, because every callback casts it to post work to the UI
     * thread. If the creative has no banner, no image is loaded and the listener is never
     * notified.
     */
    public SplashAdView(Context context, ConfigResponseModel.Config bean, ViewGroup viewGroup, int aid,
                        ServerParam.Creative creative, SpreadListener listener){
    	this.context = context;
    	this.aid = aid;
    	this.viewGroup = viewGroup;
    	this.listener = listener;
    	this.creative = creative;
    	this.bean = bean;
    	
    	img = new ImageView(context);
    	img.setOnTouchListener(this);
    	img.setOnClickListener(this);
    	
    	createLogoImg(context);
    	createCloseBt(context);
    	ServerParam.Banner banner = creative.getBanner();
		if(banner != null){
			LogUtil.i( "banner  url" + banner.getCreative_url());
			loadBitmap(banner.getCreative_url());
		}
		/**关闭点击事件处理*/
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
    }
    private void createLogoImg(Context context){
    	logoImg = new ImageView(context);
    	// Only the logo's size goes through dip2px; the close button's margins and padding below
    	// are raw pixel values.
    	RelativeLayout.LayoutParams logoImgPm = new RelativeLayout.LayoutParams(ProjectUtil.dip2px(context,25),ProjectUtil.dip2px(context,20));//布局参数
    	logoImgPm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	logoImgPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	logoImg.setLayoutParams(logoImgPm);
        // The logo is read as a classpath resource bundled with the library, not from the
        // Context's assets.
        logoImg.setBackgroundDrawable(new BitmapDrawable(getClass().getResourceAsStream("/assets/ly_logo.png")));
    }
    @SuppressLint("NewApi")
	private void createCloseBt(Context context){
    	closeBt = new TextView(context);
    	RelativeLayout.LayoutParams btImgPm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//布局参数
    	btImgPm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	btImgPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	btImgPm.topMargin = 30;
    	btImgPm.rightMargin = 20;
    	closeBt.setTextColor(Color.WHITE);
    	closeBt.setTextSize(18);
    	closeBt.setLayoutParams(btImgPm);
    	closeBt.setPadding(30, 10, 30, 10);
    	int strokeWidth = 2; // 边框宽度
    	int roundRadius = 60; // 圆角半径
    	int strokeColor = Color.parseColor("#2E3135");//边框颜色 
    	int fillColor = Color.parseColor("#e0000000");//内部填充颜色
    	GradientDrawable gd = new GradientDrawable();//创建drawable
    	gd.setColor(fillColor);
    	gd.setCornerRadius(roundRadius);
    	gd.setStroke(strokeWidth, strokeColor);
    	closeBt.setBackgroundDrawable(gd);
    	// The half alpha applies to the whole button, text included, on top of the fill colour's
    	// own alpha.
    	closeBt.setAlpha(0.5f);
    }
    
    private void loadBitmap(String url){
    	AsyncImageLoader.getInstance().loadDrawable( url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onLoaded(Drawable drawable) {
				LogUtil.i( "loadbitmap success");
            	// The flag is saved in preferences, so it persists. Only a callback that finds it
            	// unset shows the ad or reports failure; once it is true, both callbacks do
            	// nothing, and nothing in this class clears it.
            	if(!PreferanceUtil.getBoolean(context, "is_not_request_spread")){
            		//加载图片成功不用再次请求
            		PreferanceUtil.saveBoolean(context, "is_not_request_spread", true);
            		Activity activity = (Activity)context;
            		img.setBackgroundDrawable(drawable);
            		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            		img.setLayoutParams(lp);
            		
					// Only the view additions and listener calls are posted to the UI thread. If
					// addView throws, for example because the view already has a parent, the
					// exception is logged, and the timer and statistics still run.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try{
		                		listener.onAdReceived("");
								viewGroup.addView(img); 
								viewGroup.addView(closeBt);
								viewGroup.addView(logoImg);
			            		listener.onAdDisplay("");
							}catch(Exception e){
								LogUtil.i( "loadbitmap addView splashimg exception " + e);
							}
						}
					});
					// The countdown and impression reporting start right after posting, so they do
					// not wait for the views to actually be attached.
					startCountDownTimer();
					pushStatics(ClientParam.StatisticsType.im, 2);
					pushLyStatic(SplashAdView.this.creative.getImpresstion());
            	}
            }

            @Override
            public void onError(Exception e) {
            	LogUtil.i( "loadbitmap failure");
            	// The same persisted flag guards the error path, so a failure is reported at most
            	// once while the flag is unset.
            	if(!PreferanceUtil.getBoolean(context, "is_not_request_spread")){
            		//加载图片失败，通知失败且不再请求
            		PreferanceUtil.saveBoolean(context, "is_not_request_spread", true);
            		Activity activity = (Activity)context;
            		activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdFailed("load bitmap failure ");
						}
					});
            	}
            }
        });
    }
    private void close(){
    	// This removes every child of the container, not just the three views this class added.
    	viewGroup.removeAllViews();
		if(countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
    	Activity activity = (Activity)context;
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				listener.onAdClose("");
			}
		});
    }
    
    /**
     * The countdown value is shared between timer ticks and is never reset.
     */
    private int recLen = 5;
    private Timer countDownTimer = null;
    /**
     * The task fires immediately and then every 1000 ms. The first tick shows "5 | 跳过" and sets
     * recLen to 4; the sixth tick, about five seconds in, shows 0 and drops recLen to -1, which
     * triggers close(). close() cancels the timer and nulls it, so this method is guarded against
     * starting a second timer.
     */
    public void startCountDownTimer() {
        if(countDownTimer == null) {
            countDownTimer = new Timer() ;
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity= (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeBt.setText(recLen + " | 跳过");
                            recLen--;
                            LogUtil.i("recLen "+recLen);
                            if(recLen < 0) {
	                            close();
	                        }
                        }
                    });
                }
            },0,1000);
        }
    }
    /**
     * sType is used only in the log text; the numeric type is what is sent (2 for impression, 3
     * for click), together with the config's id and uid.
     */
    private void pushStatics(ClientParam.StatisticsType sType , int type) {
        AdNetInterfaceManager.getInstance(context).sendStatistics(context,
        		bean.getId(), type, 0, bean.getUid(), new Response.Listener() {
                    @Override
                    public void onResponse(String result) {
                        LogUtil.i("statistics " + sType.toString() + " success " + "json " + result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(String errorCode) {
                        LogUtil.i("statistics " + sType.toString() + " error "  + errorCode);
                    }
                });
    }
    
	@Override
	public void onClick(View v) {
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdClick();
			}
		});
		pushStatics(ClientParam.StatisticsType.ck, 3);
		
		// Only the first event is acted on. With a null or empty list, the ad just closes. An
		// event key that is neither link nor app leaves the ad open.
		List<ServerParam.Event> eventList = creative.getEvent();
    	if(eventList != null && eventList.size() > 0){
    		ServerParam.Event event = eventList.get(0);
    		ServerParam.AT event_key = event.getEvent_key();
    		String event_value = event.getEvent_value();
    		LogUtil.i( "fmobi click url "+ event_value);
    		if(event_key.equals(ServerParam.AT.link)){//跳转到浏览器
    			close();
    			ProjectUtil.openWithBrowser(context, event_value);
    		}else if(event_key.equals(ServerParam.AT.app)){//下载应用
    			// The download URL is resolved before checking installation, although it is only
    			// used when the app is not installed.
    			String url = getUrl(event_value);
    			ServerParam.App app = creative.getApp();
    			if(app != null){//判断该应用是否已安装
    				if(ProjectUtil.checkApkInstalled(context, app.getApp_package())){
    					ProjectUtil.startApp(context, app.getApp_package());
    				}else{
    					ApkBean apkBean = new ApkBean(app.getApp_package(), app.getApp_name(), url);
    					AdDownLoadManager.startDownLoadApk(context, apkBean);
    					Toast.makeText(context, "正在下载，请耐心等待", Toast.LENGTH_SHORT).show();
    				}
    			}
    			// The ad closes for an app event even when the creative carries no App, in which
    			// case nothing is opened or downloaded.
    			close();
    		}
    	}else{
    		close();
    	}
	}
	
	/**
	 * It unwraps at most two levels of "target=" redirection, and only while no "%%" macro is
	 * visible. For example, "p?target=q%3D1" becomes "q=1". Only the text between the first and
	 * second "target=" is kept. If there is no "target=", the value is returned untouched and
	 * changeUrl is skipped. Exceptions are swallowed, and the URL as far as it got is returned.
	 */
	private String getUrl(String eventValue){
    	String url = eventValue;
    	if(!url.contains("%%")){
    		try {
    			String tempUrls[] = url.split("target=");
    			if(tempUrls.length > 1){
    				url = tempUrls[1];
    				url = URLDecoder.decode(url);
        			if(!url.contains("%%")){
        				String tempUrls2[] = url.split("target=");
            			if(tempUrls2.length > 1){
            				url = tempUrls2[1];
            				url = URLDecoder.decode(url);
            			}
        			}
        			url = changeUrl(url);
    			}
    		} catch (Exception e) {
    		}
    	}else{
    		url = changeUrl(url);
    	}
    	return url;
    }

    private String changeUrl(String eventValue){
    	String url = eventValue;
    	// Latitude is replaced only when a longitude macro is also present. Both become "0.0".
    	if(url.contains("%%LON%%")){
    		url = url.replace("%%LON%%", "0.0");
    		url = url.replace("%%LAT%%", "0.0");
    	}
    	// Coordinates use float toString, so a press at 120.5 is written as "120.5". The up macros
    	// are replaced only when %%DOWNX%% is present.
    	if(url.contains("%%DOWNX%%")){
    		url = url.replace("%%DOWNX%%", mPressX + "");
    		url = url.replace("%%DOWNY%%", mPressY + "");
    		url = url.replace("%%UPX%%", mUpX + "");
    		url = url.replace("%%UPY%%", mUpY + "");
    	}
    	return url;
    }
    
    /**
     * Each impression URL is macro-resolved through getUrl first, so taps recorded before display
     * would be included; at display time they are usually still 0.0.
     */
    private void pushLyStatic(List<String> list){
    	if(list != null && list.size() > 0){
    		AdNetInterfaceManager instance = AdNetInterfaceManager.getInstance(context);
			for(int i = 0 ; i < list.size() ; i++){
				String url = list.get(i);
				url = getUrl(url);
				instance.requestFmobiStatic(url);
			}
    	}
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.i("fmobi splash tounch");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			mPressX = event.getRawX();
			mPressY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP: 
			mUpX = event.getRawX();
			mUpY = event.getRawY();
			break;
		}
		LogUtil.i(mPressX + "  " + mPressY + "  " + mUpX + "  " + mUpY);
		// Returning false lets the view's normal handling continue, so onClick still fires after
		// ACTION_UP has stored the release point.
		return false;
	}
}
