/*
 * Base class for ad-platform adapters. The constructor unpacks a platform config and uses the
 * suffix to set the ad type and cast the single listener to the matching typed listener field.
 * Subclasses implement showing and destroying the ad. When a platform fails, getOtherPlatform
 * drops this platform's entries from the shared config list and picks the next one.
 * goToOtherPlatform then hands the same key, listener, views and list to a new adapter for it, and
 * pushStatistics reports events for a config.
 */
package com.ly.adpoymer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.interfaces.SpreadListener;
import com.ly.adpoymer.interfaces.VideoListener;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ClientParam.StatisticsType;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ConfigResponseModel.Config;
import com.ly.adpoymer.util.LogUtil;

import java.util.Iterator;
import java.util.List;

public abstract class AdBaseAdapter {

	/**
	 * bean and suffix must be non-null, since both are dereferenced. listener must implement the
	 * interface that matches the suffix, or the cast throws ClassCastException. A suffix outside
	 * the five listed leaves adType and every typed listener null.
	 */
	public AdBaseAdapter(Context context, String key, String suffix, Config bean, String pid, Object listener,
			List<Config> configList, ViewGroup viewGroup, InsertManager insertManager, VideoManager viedoManager,
			ViewGroup bannerLayout) {
		this.context = context;
		this.key = key;
		this.suffix = suffix;
		this.listener = listener;
		// Both intervals start at 5 for every adapter; they are protected, so subclasses can read
		// or change them.
		bannerRefreshSeconds = 5;
		insertSwitchSeconds = 5;
		appid = bean.getAppId();
		adid = bean.getAdSpaceId();
		this.pid = pid;
		this.configList = configList;
		this.viewGroup = viewGroup;
		this.bannerLayout = bannerLayout;
		this.insertManager = insertManager;
		this.viedoManager = viedoManager;
		if (suffix.equals("_open")) {
			// 开屏
			adType = ClientParam.AdType.open;
			spreadListener = (SpreadListener) listener;
		} else if (suffix.equals("_insert")) {
			// 插屏
			adType = ClientParam.AdType.insert;
			insertListener = (InsertListener) listener;
		} else if (suffix.equals("_banner")) {
			// 横幅
			adType = ClientParam.AdType.banner;
			bannerListener = (BannerListener) listener;
		} else if (suffix.equals("_natives")) {
			// 原生
			adType = ClientParam.AdType.natives;
			nativeListener = (NativeListener) listener;
		} else if (suffix.equals("_video")) {
			// 视频
			adType = ClientParam.AdType.videos;
			videoListener = (VideoListener) listener;
		}
	}

	protected InsertManager insertManager;
	protected VideoManager viedoManager;
	protected Context context;
	protected String appid;
	protected String adid;
	private String pid;
	protected ViewGroup viewGroup;
	protected ViewGroup bannerLayout;
	private Object listener;
	protected NativeListener nativeListener;
	protected InsertListener insertListener;
	protected VideoListener videoListener;
	protected SpreadListener spreadListener;
	protected BannerListener bannerListener;
	protected int bannerRefreshSeconds;
	protected int insertSwitchSeconds;
	protected ClientParam.AdType adType;
	/**
	 * This list is passed on to each adapter made by goToOtherPlatform and shrunk in place by
	 * getOtherPlatform, so removals carry through the fallback chain.
	 */
	private List<Config> configList;
	protected String key, suffix;

	/**
	 * Maps the event type to the adtype and opt codes sent with the config's id and uid: ar gives
	 * 1, im gives 2 and ck gives 3. fl keeps adtype 1 and sets opt to 1, and any other type sends
	 * 1 and 0. Both responses are only logged, so a failed report never reaches the caller.
	 */
	public void pushStatistics(final StatisticsType sType, Config config) {
		int adtype = 1;
		int opt = 0;
		switch (sType) {
		case ar:
			adtype = 1;
			break;
		case im:
			adtype = 2;
			break;
		case ck:
			adtype = 3;
			break;
		case fl:
			opt = 1;
			break;
		default:
			break;
		}

		AdNetInterfaceManager.getInstance(context).sendStatistics(context, config.getId(), adtype, opt, config.getUid(),
				new Response.Listener() {
					@Override
					public void onResponse(String json) {
						LogUtil.i("sendStatistics " + sType.toString() + " success json " + json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(String errorCode) {
						LogUtil.i("sendStatistics " + sType.toString() + " error " + errorCode);
					}
				});
	}

	/**
	 * Returns the config with the smallest priority value among platforms other than pid, or null.
	 * With a list of one entry, nothing is removed and null is returned.
	 */
	public ConfigResponseModel.Config getOtherPlatform() {
		Config result = null;
		int mpri = -1;
		if (configList.size() > 1) {
			Iterator<Config> iter = configList.iterator();
			while (iter.hasNext()) {
				Config config = iter.next();
				if (config.getPlatformId().equals(pid)) {
					// Removes from the shared list itself, so the current platform can't be chosen
					// again by a later adapter.
					iter.remove();
				}
			}
			for (int i = 0; i < configList.size(); i++) {
				Config config = configList.get(i);
				int pri = config.getPriority();
				// mpri below zero accepts the first config, and the strict comparison keeps the
				// earliest on ties; for example, priorities 3, 1, 1 pick the second entry.
				if (pri < mpri || mpri < 0) {
					mpri = pri;
					result = config;
				}
			}
		}
		if (result != null) {
			LogUtil.i("getOtherPlatform -- " + result.getPlatformId() + " per " + result.getDeliveryWeight());
			// A zero delivery weight vetoes the switch even though a candidate exists, so the
			// caller gets null.
			if (result.getDeliveryWeight() == 0) {// 权重决定是否切换
				result = null;
			}
		} else {
			LogUtil.i("getOtherPlatform -- is null");
		}
		return result;
	}

	/**
	 * Only fmobi and gdt are handled; any other platform id creates nothing. The new adapter gets
	 * this adapter's key, listener, suffix, views and config list, plus the managers and count
	 * passed in.
	 */
	public void goToOtherPlatform(Context con, Config bean, InsertManager insertManager, VideoManager viedoManager,
			int nativeCount) {
		String plat = bean.getPlatformId();
		if (plat.equals("fmobi")) {
			new FmobiAdapter(con, key, listener, suffix, bean, viewGroup, configList, insertManager, viedoManager,
					bannerLayout, nativeCount);
		} else if (plat.equals("gdt")) {
			new GdtAdapter(con, key, listener, suffix, bean, viewGroup, configList, insertManager, viedoManager,
					bannerLayout, nativeCount);
		}
	}

	public abstract void showMyAd();

	public abstract void detoryMyAd();
}
