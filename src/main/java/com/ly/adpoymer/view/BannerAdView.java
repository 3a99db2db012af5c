/*
 * Shows ad creatives as a banner, the full screen width and 50dp tall, inside a layout the caller
 * supplies, and reports its lifecycle to a BannerListener. The constructor builds a ViewPager and
 * calls loadAd, which turns the creatives into page data, sets the adapter and posts show to the
 * UI thread. show attaches the pager, close button and logo, then either reports a single
 * creative's exposure or starts timed rotation. Rotation is a self-reposting AdSwitchTask that
 * hands off to IsShowBannerTask while the banner is hidden, and each creative's exposure is
 * reported the first time its page is selected. Every listener callback is posted to the
 * activity's UI thread, so the context must be an Activity.
 */
package com.ly.adpoymer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.manager.AdManager;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ServerParam;
import com.ly.adpoymer.util.AsyncImageLoader;
import com.ly.adpoymer.util.Constant;
import com.ly.adpoymer.util.DeviceUtils;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;
import com.ly.adpoymer.util.ProjectUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays two roles: it is the container view placed into the host layout, and it is also the
 * pager's page-change listener, which drives exposure reporting.
 */
@SuppressWarnings("deprecation")
public class BannerAdView extends RelativeLayout implements ViewPager.OnPageChangeListener {
	private ImageView exitImg, logoImg;
	private Context context;
	private Activity activity;
	private ViewGroup bannerLayout;
	private ViewPagerAdapter adapter;
	/**
	 * Holds the raw pager position, not a creative index. With three creatives it starts at 60 and
	 * grows by one on each automatic switch.
	 */
	private int nextItem = 0;
	private BannerListener listener;
	private int aid;
	private String key;
	private ViewPager viewPager;
	/**
	 * Raw screen coordinates of the last press and release on the pager. changeUrl substitutes
	 * them into the touch macros, and they stay 0.0 until the first touch.
	 */
	private float mPressX, mPressY, mUpX, mUpY;
	/**
	 * Holds milliseconds. Callers pass seconds, which the constructor and setRefresh multiply by
	 * 1000.
	 */
	private long refreshInterval;
	private AdSwitchTask adSwitchTask;
	private IsShowBannerTask isShowBannerTask;
	/**
	 * Maps each creative index to true while its exposure has not yet been reported through
	 * onPageSelected.
	 */
	private Map<Integer, Boolean> showStatisMap = new HashMap<Integer, Boolean>();
	/**
	 * Starts as true, so the first startTurning call still cancels any pending switch before
	 * posting a new one.
	 */
	private boolean turning = true;
	private ConfigResponseModel.Config bean;
	private List<ServerParam.Creative> creativeList;

	public BannerAdView(Context context, ConfigResponseModel.Config bean, int aid, List<ServerParam.Creative> creativeList, BannerListener listener,
			int refresh, final ViewGroup layout) {
		super(context);
		this.refreshInterval = refresh * 1000L;
		this.context = context;
		this.aid = aid;
		this.bean = bean;
		viewPager = new ViewPager(context);
		adSwitchTask = new AdSwitchTask();
		isShowBannerTask = new IsShowBannerTask();
		activity = (Activity) context;
		this.listener = listener;
		bannerLayout = layout;
		this.creativeList = creativeList;
		// A refresh of 0 means no rotation, so only the first creative is kept. This also makes
		// the adapter report a single page.
		if (refresh == 0 && creativeList.size()>1) {
			List<ServerParam.Creative> newCreativeList=new ArrayList<>();
			newCreativeList.add(creativeList.get(0));
			this.creativeList=newCreativeList;
		}else{
			this.creativeList = creativeList;
		}
		
		int[] wh = DeviceUtils.getDeviceScreenWidthHeight(context);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(wh[0], ProjectUtil.dip2px(context, 50));
		this.setLayoutParams(layoutParams);

		// 设置ViewPager按下的时候停止轮播
		viewPager.setOnTouchListener(new OnTouchListener() {

			// Returns false so the ViewPager still receives the event and can swipe. Moving pauses
			// rotation, and lifting restarts the full interval.
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPressX = event.getRawX();
					mPressY = event.getRawY();

					break;
				case MotionEvent.ACTION_MOVE:
					stopTurning();
					break;
				case MotionEvent.ACTION_UP:
					mUpX = event.getRawX();
					mUpY = event.getRawY();
					startTurning();
					break;
				default:
					break;
				}
				return false;
			}
		});

		viewPager.setOnPageChangeListener(this);
		loadAd();
	}

	// 广告
	public List<Map<String, Object>> getData(List<ServerParam.Creative> creativeList) {
		List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < creativeList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServerParam.Creative creative = creativeList.get(i);
			String url = creative.getBanner().getCreative_url();
			map.put("url", url);
			map.put("view", new ImageView(context));
			map.put("bean", creative);// 把整个广告的信息都封装进去,用来写广告的点击时间
			mdata.add(map);
			// Fills the exposure flags for indexes 0 to size-1. This is why onPageSelected can
			// unbox the value without a null check.
			showStatisMap.put(i, true);
		}
		return mdata;
	}

	private void loadAd() {
		if (creativeList != null && creativeList.size() > 0) {
			List<Map<String, Object>> data = getData(creativeList);
			adapter = new ViewPagerAdapter(data);
			viewPager.setAdapter(adapter);
			if (data.size() > 1) {// 把NumCount置为一个很大的数,实现伪无限轮播
				// Starts far into the virtual page range so the user can also swipe backward. For
				// example, with 3 creatives it starts at 0 + 3*20 = 60, and 60 % 3 = 0, which is
				// the first creative.
				viewPager.setCurrentItem(nextItem + data.size() * 20);
			}
			show();
		} else {
			// An empty or null list sets the manager flag and reports failure instead of showing
			// anything.
			AdManager.isNotRequestBanner=true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onAdFailed("无广告返回");
				}
			});
		}
	}

	// 显示Banner
	private void show() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					exitImg = new ImageView(context);
					logoImg = new ImageView(context);

					RelativeLayout.LayoutParams vpParm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							ProjectUtil.dip2px(context, 50));
					RelativeLayout.LayoutParams exitImgPm = new RelativeLayout.LayoutParams(
							ProjectUtil.dip2px(context, 20), ProjectUtil.dip2px(context, 20));
					exitImgPm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					exitImgPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					exitImgPm.rightMargin = 5;
					exitImgPm.topMargin = 5;
					exitImg.setBackgroundDrawable(new BitmapDrawable(
							BannerAdView.this.getClass().getResourceAsStream("/assets/btn_close_click.png")));
					logoImg.setBackgroundDrawable(
							new BitmapDrawable(getClass().getResourceAsStream("/assets/ly_logo.png")));
					RelativeLayout.LayoutParams logoImgPm = new RelativeLayout.LayoutParams(
							ProjectUtil.dip2px(context, 20), ProjectUtil.dip2px(context, 16));
					logoImgPm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					logoImgPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// Both icons stay hidden until the adapter's image callback succeeds for some
					// page.
					exitImg.setVisibility(View.GONE);
					logoImg.setVisibility(View.GONE);
					// 关闭广告
					exitImg.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							LogUtil.i("exitImg click");
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onAdClose("");
								}
							});
							// Clears only this view's children. The banner itself stays inside
							// bannerLayout.
							removeAllViews();
						}
					});
					try {
						viewPager.setId(Constant.BANNER_ID);
						addView(viewPager, vpParm);
						addView(exitImg, exitImgPm);
						addView(logoImg, logoImgPm);
						// The pager, close button and logo are attached before the banner itself
						// joins the host layout. A failure here is logged, and rotation or
						// exposure still starts afterwards.
						bannerLayout.addView(BannerAdView.this);
						bannerLayout.invalidate();
					} catch (Exception e) {
						LogUtil.i("loadbitmap addView bannerimg exception " + e);
					}
					startDelayClose(refreshInterval);
				} catch (Exception e) {
					LogUtil.i("bannerview ex " + e);
				}
			}
		});
	}

	// 事件统计
	private void pushStatics(final ClientParam.StatisticsType sType, int type) {
		// The numeric type goes to the server: 3 for a click and 2 for an impression. sType is
		// used only in the log lines.
		AdNetInterfaceManager.getInstance(context).sendStatistics(context, bean.getId(), type, 0, bean.getUid(),
				new Response.Listener() {
					public void onResponse(String result) {
						LogUtil.i("statistics " + sType.toString() + " success json " + result);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(String errorCode) {
						LogUtil.i("statistics " + sType.toString() + " error " + errorCode);
					}
				});
	}

	// 开启轮播
	public void startTurning() {
		if (turning) {
			// Cancels any queued switch so that at most one AdSwitchTask is pending. Repeated
			// touches therefore do not speed up rotation.
			stopTurning();
		}
		turning = true;
		viewPager.postDelayed(adSwitchTask, refreshInterval);
	}

	// 关闭轮播
	public void stopTurning() {
		turning = false;
		viewPager.removeCallbacks(adSwitchTask);
	}

	// 单条广告直接统计曝光,多条广告开始轮播
	public void startDelayClose(long time) {
		// A single creative has no page changes to trigger onPageSelected, so its exposure is
		// reported here straight away.
		if (creativeList.size() == 1) {
			pushShowStatis(0);// 曝光统计
		} else {
			startTurning();
		}
	}

	// ViewPager点击事件
	private void itemClick(ServerParam.Creative creative) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onAdClick("");
			}
		});
		pushStatics(ClientParam.StatisticsType.ck, 3);
		List<ServerParam.Event> eventList = creative.getEvent();
		// Only the first event is used. A link opens in the browser, an app is launched if
		// installed or downloaded otherwise, and any other key does nothing beyond the click
		// statistic.
		if (eventList != null && eventList.size() > 0) {
			ServerParam.Event event = eventList.get(0);
			ServerParam.AT event_key = event.getEvent_key();
			String event_value = event.getEvent_value();
			LogUtil.i("fmobi click url " + event_value);
			if (event_key.equals(ServerParam.AT.link)) {
				ProjectUtil.openWithBrowser(context, event_value);
			} else if (event_key.equals(ServerParam.AT.app)) {
				String url = getUrl(event_value);
				ServerParam.App app = creative.getApp();
				if (app != null) {
					if (ProjectUtil.checkApkInstalled(context, app.getApp_package())) {
						ProjectUtil.startApp(context, app.getApp_package());
					} else {
						ApkBean apkBean = new ApkBean(app.getApp_package(), app.getApp_name(), url);
						AdDownLoadManager.startDownLoadApk(context, apkBean);
						Toast.makeText(context, "正在下载，请耐心等待", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// 处理经过重定向的url---msg
	private String getUrl(String eventValue) {
		if (!eventValue.contains("%%")) {// 判断是否经过第一次重定向
			try {
				String[] targetParts = eventValue.split("target=");
				if (targetParts.length > 1) {
					eventValue = URLDecoder.decode(targetParts[1]);
					if (!eventValue.contains("%%")) {// 判断是否经过第二次重定向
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

	// 宏定义替换
	private String changeUrl(String url) {
		// %%LAT%% is replaced only when %%LON%% is also present, and both become 0.0.
		if (url.contains("%%LON%%")) {
			url = url.replace("%%LON%%", "0.0").replace("%%LAT%%", "0.0");
		}
		// All four touch macros are filled only when %%DOWNX%% appears. The floats render as text,
		// for example 120.5 becomes "120.5".
		if (url.contains("%%DOWNX%%")) {
			url = url.replace("%%DOWNX%%", mPressX + "");
			url = url.replace("%%DOWNY%%", mPressY + "");
			url = url.replace("%%UPX%%", mUpX + "");
			url = url.replace("%%UPY%%", mUpY + "");
		}
		return url;
	}

	// Banner显示统计
	// count:获取当前Banner数据的索引
	private void pushShowStatis(final int count) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// onAdReady fires on every call, even when the width check below suppresses the
				// display report.
				listener.onAdReady("");
			}
		});

		int[] wh = DeviceUtils.getDeviceScreenWidthHeight(context);
		LogUtil.i("  bannerLayout.getWidth() " + bannerLayout.getWidth() + " wh[0]*0.8  " + wh[0] * 0.8);
		// Counts as displayed only if the host layout is wider than 80% of the screen. For
		// example, on a 1080px screen it must exceed 864px.
		if (bannerLayout.getWidth() > wh[0] * 0.8) {
			AdManager.isNotRequestBanner = true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onAdDisplay("");
				}
			});
			pushStatics(ClientParam.StatisticsType.im, 2);
			pushLyStatic(creativeList.get(count).getImpresstion());
		} else {
			LogUtil.i("banner宽度过小");
		}

	}

	private void pushLyStatic(List<String> list) {
		if (list != null && list.size() > 0) {
			AdNetInterfaceManager instance = AdNetInterfaceManager.getInstance(context);
			for (int i = 0; i < list.size(); i++) {
				// Each impression-tracking URL gets the same redirect unwrapping and macro
				// substitution as click URLs before it is requested.
				String url = getUrl(list.get(i));
				instance.requestFmobiStatic(url);
			}
		}
	}

	// ************************ ViewPager适配器*****************************************
	private class ViewPagerAdapter extends PagerAdapter {

		List<Map<String, Object>> viewList;
		AsyncImageLoader instance;

		public ViewPagerAdapter(List<Map<String, Object>> list) {
			viewList = list;
			instance = AsyncImageLoader.getInstance();
		}

		public int getCount() {
			// Several creatives get an effectively endless page count for looping, and a single
			// creative gets exactly one page.
			return viewList.size() != 1 ? Integer.MAX_VALUE : 1;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are not removed here. instantiateItem instead detaches the shared ImageView before
		 * reusing it.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 可以自己写对象销毁函数,这里不实现,注意:如果重写该函数要处理removeview,否则item滑动出界面,本身也会销毁,划入view还得重新设置.
		}

		public Object instantiateItem(final ViewGroup container, int position) {
			// Many virtual positions map to one creative. For example, with 3 creatives, positions
			// 60, 61 and 62 map to 0, 1 and 2.
			int i = position % viewList.size();
			if (i < 0) {
				i = i + viewList.size();
			}
			final ImageView imageView = (ImageView) viewList.get(i).get("view");
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}

			String url = (String) viewList.get(i).get("url");
			// The view is added to the pager only once its image loads. If loading fails, that
			// page stays empty.
			instance.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void onLoaded(Drawable drawable) {
					imageView.setBackgroundDrawable(drawable);
					// positions that share a creative share its view, so it is added once
					if (imageView.getParent() == null) {
						container.addView(imageView);
					}
					exitImg.setVisibility(View.VISIBLE);
					logoImg.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError(Exception e) {

				}
			});

			// The click resolves the creative by its index into creativeList, which has the same
			// order as the adapter data.
			final int finalPosition = i;
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					LogUtil.i("banner viewpager item onclick ");
					itemClick(creativeList.get(finalPosition));// 点击事件
				}
			});
			// The ImageView itself is the page key, which matches the identity test in
			// isViewFromObject.
			return imageView;
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		// This also runs after AdSwitchTask calls setCurrentItem, which keeps nextItem in step
		// with both swipes and automatic switches.
		nextItem = position;
		int number = nextItem % creativeList.size();// 获取bean索引
		boolean hasStatis = showStatisMap.get(number);
		// Reports only when the stored "is_screen_on" preference is true. A page selected while
		// that is false is reported on a later selection once it becomes true.
		if (hasStatis && PreferanceUtil.getBoolean(context, "is_screen_on")) {// 是否需要显示的统计
			pushShowStatis(number);// 曝光统计
			showStatisMap.put(number, false);

		}
	}

	class IsShowBannerTask implements Runnable {
		@SuppressLint("NewApi")
		public void run() {
			// Polls every 500ms until the banner is attached and visible again, then resumes
			// rotation.
			if (isAttachedToWindow() && isShown()) {
				viewPager.removeCallbacks(isShowBannerTask);
				startTurning();
			} else {
				viewPager.postDelayed(isShowBannerTask, 500);
			}
		}
	}

	class AdSwitchTask implements Runnable {
		@SuppressLint("NewApi")
		public void run() {
			LogUtil.i("bannerview isshow " + isShown() + " isAttachedToWindow " + isAttachedToWindow());
			// Once the banner is detached, the task stops reposting itself, which ends rotation
			// for good.
			if (isAttachedToWindow()) {
				if (isShown()) {
					if (turning) {
						nextItem = nextItem + 1;
						LogUtil.i("next item " + nextItem);
						// Switches without animation. The resulting onPageSelected call handles
						// exposure reporting.
						viewPager.setCurrentItem(nextItem, false);
						viewPager.postDelayed(adSwitchTask, refreshInterval);
					}
				} else {
					stopTurning();
					// Hiding stops rotation and hands control to the visibility poller, which
					// restarts it.
					BannerAdView.this.postDelayed(isShowBannerTask, 500);
				}
			} else {
				LogUtil.i("banneractivity消失啦");
			}
		}
	}

	/**
	 * AD广告刷新时间
	 */
	public void setRefresh(int time) {
		// Affects only delays posted after this call. A switch already queued keeps its old delay.
		this.refreshInterval = time * 1000L;
	}
}
