/*
 * Shows ad creatives in a centered popup that holds a looping ViewPager, a close button and a
 * logo, and reports each ad event to an InsertListener on the UI thread. loadAd builds one
 * ImageView per creative, reports success or failure and sets the adapter; show then builds the
 * popup, opens it, and either records the single creative's impression or starts rotation.
 * Rotation runs through AdSwitchTask, posted on the pager: it advances nextItem while the
 * activity's content is shown, hands off to IsShowInsertTask polling while hidden, and dismisses
 * the popup once that content is detached. loadAd must run before any page change, because
 * onPageSelected reads the entries getData puts in showStatisMap.
 */
package com.ly.adpoymer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.manager.AdManager;
import com.ly.adpoymer.model.ApkBean;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ServerParam;
import com.ly.adpoymer.util.AsyncImageLoader;
import com.ly.adpoymer.util.DeviceUtils;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;
import com.ly.adpoymer.util.ProjectUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalAdView implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<ServerParam.Creative> creativeList;
	/**
	 * Delay between automatic page advances in milliseconds, for example 5 seconds gives 5000.
	 */
	private long switchInterval;
	private PopupWindow pWindow;
	private AdSwitchTask adSwitchTask;
	private IsShowInsertTask isShowInsertTask;
	private InsertListener listener;
	private Context context;
	private int aid;
	private ConfigResponseModel.Config bean;
	private Activity activity;

	/**
	 * Raw pager position, not a creative index; AdSwitchTask increments it, onPageSelected syncs
	 * it to swipes, and closing the popup resets it to 0.
	 */
	private int nextItem = 0;
	private String key;
	/**
	 * Keyed by creative index; true until that creative's impression has been pushed, so each
	 * creative is reported at most once.
	 */
	private Map<Integer, Boolean> showStatisMap = new HashMap<Integer, Boolean>();
	private ImageView exitImg;
	private ImageView logoImg;
	private RelativeLayout popupLayout;
	/**
	 * Starts true, so the first startTurning also clears any pending switch before posting one.
	 */
	private boolean turning = true;
	/**
	 * Raw screen coordinates of the last press and release on the pager, substituted into click
	 * URLs by changeUrl.
	 */
	private float mPressX;
	private float mPressY;
	private float mUpX;
	private float mUpY;

	public InstalAdView(Context context, ConfigResponseModel.Config bean, int aid, List<ServerParam.Creative> creativeList,
			InsertListener insertListener, int switchSeconds) {
		this.switchInterval = switchSeconds * 1000L;
		this.context = context;
		this.aid = aid;
		this.bean = bean;
		this.listener = insertListener;
		this.viewPager = new ViewPager(context);
		this.adSwitchTask = new AdSwitchTask();
		this.isShowInsertTask = new IsShowInsertTask();
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		// A zero interval keeps only the first creative, so nothing rotates; for example 3
		// creatives with 0 seconds leave a list of one and a page count of 1.
		if (switchSeconds == 0 && creativeList.size() > 1) {
			List<ServerParam.Creative> newCreativeList = new ArrayList<ServerParam.Creative>();
			newCreativeList.add(creativeList.get(0));
			this.creativeList = newCreativeList;
		} else {
			this.creativeList = creativeList;
		}

		// Returns false so the pager still swipes and taps still reach the item click listeners; a
		// drag pauses rotation and a release restarts it.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.i(" viewpager touch type " + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPressX = event.getRawX();
					mPressY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					mUpX = event.getRawX();
					mUpY = event.getRawY();
					// A lone creative never rotates, so a tap on it starts no rotation.
					if (creativeList.size() > 1) {
						startTurning();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					stopTurning();
					break;
				}
				return false;
			}
		});
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * Removing the pending task first makes a repeated call replace the queued switch rather than
	 * add a second one.
	 */
	public void startTurning() {
		if (turning) {
			stopTurning();
		}
		turning = true;
		viewPager.postDelayed(adSwitchTask, switchInterval);
	}

	public void stopTurning() {
		turning = false;
		viewPager.removeCallbacks(adSwitchTask);
	}

	/**
	 * Each creative is expected to carry a banner; its map holds the image URL, a new ImageView
	 * reused for every pager position of that creative, and the creative itself.
	 */
	public List<Map<String, Object>> getData(List<ServerParam.Creative> creativeList) {
		List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < creativeList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServerParam.Creative creative = creativeList.get(i);
			String url = creative.getBanner().getCreative_url();

			map.put("url", url);
			map.put("view", new ImageView(context));
			map.put("bean", creative);
			mdata.add(map);

			showStatisMap.put(i, true);
		}
		return mdata;
	}

	public void loadAd() {
		LogUtil.i("instaladview loadad " + (creativeList == null ? 0 : creativeList.size()));
		if (creativeList != null && creativeList.size() > 0) {
			AdManager.isNotRequestInsert = true;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onAdReceived("");

				}
			});

			List<Map<String, Object>> data = getData(creativeList);
			adapter = new ViewPagerAdapter(data);
			viewPager.setAdapter(adapter);
			if (data.size() > 1) { // 多张图片轮播时设置初始位置
				// Starting in the middle lets the user swipe backwards; for example with 3
				// creatives the item is 60, and 60 % 3 maps to creative 0.
				viewPager.setCurrentItem(nextItem + data.size() * 20);
			}
		} else {
			AdManager.isNotRequestInsert = true;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onAdFailed("creative list is null");

				}
			});
		}
	}

	public void show() {
		exitImg = new ImageView(context);
		logoImg = new ImageView(context);
		// Both images are read from the classpath assets folder inside the library jar.
		exitImg.setBackgroundDrawable(new BitmapDrawable(getClass().getResourceAsStream("/assets/btn_close_click.png")));
		logoImg.setBackgroundDrawable(new BitmapDrawable(getClass().getResourceAsStream("/assets/ly_logo.png")));

		popupLayout = new RelativeLayout(activity);
		final RelativeLayout.LayoutParams vpParm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		final RelativeLayout.LayoutParams exitImgPm = new RelativeLayout.LayoutParams(ProjectUtil.dip2px(context, 30), ProjectUtil.dip2px(context, 30));
		exitImgPm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		exitImgPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// These margins are raw pixels, while the button size above is converted from dp.
		exitImgPm.rightMargin = 15;
		exitImgPm.topMargin = 15;
		// Hidden until the first creative image loads; the adapter's callbacks reveal them.
		exitImg.setVisibility(View.GONE);
		logoImg.setVisibility(View.GONE);
		final RelativeLayout.LayoutParams logoImgPm = new RelativeLayout.LayoutParams(ProjectUtil.dip2px(context, 25), ProjectUtil.dip2px(context, 20));
		logoImgPm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		logoImgPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					popupLayout.addView(viewPager, vpParm);
					popupLayout.addView(exitImg, exitImgPm);
					popupLayout.addView(logoImg, logoImgPm);

				} catch (Exception e) {
					LogUtil.i("loadbitmap addView insertimg exception " + e);
				}

			}
		});

		// Portrait uses a fixed 260 by 400 dp window; landscape scales from the second screen
		// dimension, for example 1080 gives 1296 by 864 pixels.
		if (DeviceUtils.getScreenOrientationType(context) == Configuration.ORIENTATION_PORTRAIT) {
			pWindow = new PopupWindow(popupLayout, ProjectUtil.dip2px(context, 260), ProjectUtil.dip2px(context, 400), true);
		} else {
			int[] wh = DeviceUtils.getDeviceScreenWidthHeight(context);
			pWindow = new PopupWindow(popupLayout, (int) (wh[1] * 0.8 * 1.5), (int) (wh[1] * 0.8), true);
		}
		pWindow.setOutsideTouchable(false);
		pWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		startDelayClose();
		exitImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i("exitImg click");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onAdDismiss("");

					}
				});
				// Resetting nextItem and stopping rotation keeps no switch task running against a
				// closed window.
				pWindow.dismiss();
				nextItem = 0;
				stopTurning();
			}
		});
	}

	/**
	 * With one creative there is no rotation and no page change, so its impression is pushed here
	 * at once; with several, impressions come from onPageSelected.
	 */
	public void startDelayClose() {
		if (creativeList.size() == 1) {
			pushShowStatis(0);
		} else {
			startTurning();
		}
	}

	/**
	 * Polls every 500 ms until the activity's root content view is attached and visible again,
	 * then resumes rotation.
	 */
	class IsShowInsertTask implements Runnable {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
			ViewGroup viewGroup = (ViewGroup) contentView.getChildAt(0);
			if (viewGroup.isAttachedToWindow() && viewGroup.isShown()) {
				viewPager.removeCallbacks(isShowInsertTask);
				startTurning();
			} else {
				viewPager.postDelayed(isShowInsertTask, 500L);
			}
		}

	}

	class AdSwitchTask implements Runnable {

		@Override
		public void run() {
			// The first child of the content frame stands for the host screen; its state decides
			// whether to advance, pause or close.
			ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
			final ViewGroup viewGroup = (ViewGroup) contentView.getChildAt(0);
			activity.runOnUiThread(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					LogUtil.i("insertadview isshow " + viewGroup.isShown() + " isattchtowindow " + viewGroup.isAttachedToWindow());
					// A detached root means the host screen is gone, so the popup is dismissed
					// instead of rotating.
					if (viewGroup.isAttachedToWindow()) {

						if (viewGroup.isShown()) {
							LogUtil.i("isturning " + turning);
							if (turning) {
								// The position only grows; with Integer.MAX_VALUE pages it does
								// not wrap in practice, and the adapter maps it back to a
								// creative.
								nextItem = nextItem + 1;
								LogUtil.i("next item " + nextItem);
								viewPager.setCurrentItem(nextItem);
								viewPager.postDelayed(adSwitchTask, switchInterval);// 需要再次发送延时消息
							}
						} else {
							stopTurning();
							viewPager.postDelayed(isShowInsertTask, 500L);
						}
					} else {
						pWindow.dismiss();
					}
				}
			});

		}

	}

	/**
	 * Reports Integer.MAX_VALUE pages when there are several creatives, so swiping loops without
	 * end.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		List<Map<String, Object>> viewList;
		AsyncImageLoader instance;

		public ViewPagerAdapter(List<Map<String, Object>> list) {
			this.viewList = list;
			instance = AsyncImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return viewList.size() == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Views are left in place; instantiateItem detaches a reused view from its old parent
		 * before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps a pager position to a creative index, for example 61 with 3 creatives gives 1.
			position = position % viewList.size();
			if (position < 0) {
				position = position + viewList.size();
			}
			final int finalPosition = position;
			final ImageView imageView = (ImageView) viewList.get(position).get("view");
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A view can have only one parent, and positions that share a creative share one
			// ImageView.
			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			String url = (String) viewList.get(position).get("url");
			// The image loads asynchronously, so the page stays empty until onLoaded adds the
			// view.
			instance.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				@Override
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
					// The popup takes the focus, so its close button shows even without an image.
					exitImg.setVisibility(View.VISIBLE);
				}

			});
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.i("insert viewpager item onclick ");
					// Indexes match because viewList was built from creativeList in the same
					// order.
					itemClick(creativeList.get(finalPosition));

				}
			});
			return imageView;
		}

	}

	/**
	 * count is a creative index; the display callback, the platform impression and the creative's
	 * own impression URLs are all sent.
	 */
	private void pushShowStatis(int count) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onAdDisplay("");

			}
		});

		pushStatics(ClientParam.StatisticsType.im, 2);
		pushLyStatic(creativeList.get(count).getImpresstion());
	}

	/**
	 * Only the first event is used: a link opens the browser, an app is launched if installed or
	 * otherwise downloaded; any other key only sends the click statistic.
	 */
	private void itemClick(ServerParam.Creative creative) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onAdClick("");

			}
		});
		pushStatics(ClientParam.StatisticsType.ck, 3);
		List<ServerParam.Event> eventList = creative.getEvent();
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

	private String getUrl(String eventValue) {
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

	private String changeUrl(String url) {
		// Latitude is only filled when the longitude placeholder is present; both become 0.0.
		if (url.contains("%%LON%%")) {
			url = url.replace("%%LON%%", "0.0").replace("%%LAT%%", "0.0");
		}
		if (url.contains("%%DOWNX%%")) {
			// The four touch coordinates are written as float text, for example 123.0, and only
			// when the press-X placeholder is present.
			url = url.replace("%%DOWNX%%", "" + mPressX);
			url = url.replace("%%DOWNY%%", "" + mPressY);
			url = url.replace("%%UPX%%", "" + mUpX);
			url = url.replace("%%UPY%%", "" + mUpY);
		}
		return url;
	}

	/**
	 * sType is used only in the logs; the numeric type goes out with the config's id and uid, and
	 * results are only logged.
	 */
	private void pushStatics(ClientParam.StatisticsType sType, int type) {
		AdNetInterfaceManager.getInstance(context).sendStatistics(context, bean.getId(), type, 0, bean.getUid(),
				new Response.Listener() {

					@Override
					public void onResponse(String result) {
						LogUtil.i("statistics " + sType.toString() + " success json " + result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(String errorCode) {
						LogUtil.i("statistics " + sType.toString() + " error " + errorCode);
					}
				});
	}

	private void pushLyStatic(List<String> list) {
		if (list != null && list.size() > 0) {
			AdNetInterfaceManager instance = AdNetInterfaceManager.getInstance(context);
			for (int i = 0; i < list.size(); i++) {
				// Each impression URL gets the same placeholder and redirect handling as click
				// URLs before it is requested.
				String url = getUrl(list.get(i));
				instance.requestFmobiStatic(url);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Syncing nextItem means automatic advancing continues from a page the user swiped to.
		nextItem = position;
		int number = nextItem % creativeList.size();
		// Unboxing this entry needs getData to have filled the map. An impression is pushed only
		// while the "is_screen_on" preference is true; otherwise the entry stays pending for a
		// later selection.
		boolean hasStatis = showStatisMap.get(number);
		if (hasStatis && PreferanceUtil.getBoolean(context, "is_screen_on")) {
			pushShowStatis(nextItem % creativeList.size());
			showStatisMap.put(number, false);
		}
	}

}
