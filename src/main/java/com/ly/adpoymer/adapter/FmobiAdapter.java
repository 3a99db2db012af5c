/*
 * Requests ads from an ad network when constructed, parses the JSON reply into ServerParam
 * objects, and builds a splash view, interstitial, banner or list of native ad infos depending on
 * the first adspace's adformat. When the reply is unusable, control moves to the UI thread and
 * goes either to the next configured platform through getOtherPlatform and goToOtherPlatform, or
 * to the failure callback of the listener that matches adType. A request error skips that fallback
 * and reports failure directly. The interstitial is kept in instalAdView and shown later by
 * showMyAd, so showMyAd only does something after a reply that carried adformat 2 creatives.
 */
package com.ly.adpoymer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.manager.AdManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.NativeInfo;
import com.ly.adpoymer.model.ServerParam;
import com.ly.adpoymer.model.ServerParam.AdNative;
import com.ly.adpoymer.model.ServerParam.Adspace;
import com.ly.adpoymer.model.ServerParam.App;
import com.ly.adpoymer.model.ServerParam.Banner;
import com.ly.adpoymer.model.ServerParam.Creative;
import com.ly.adpoymer.model.ServerParam.Event;
import com.ly.adpoymer.model.ServerParam.Tracking;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;
import com.ly.adpoymer.view.BannerAdView;
import com.ly.adpoymer.view.InstalAdView;
import com.ly.adpoymer.view.SplashAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmobiAdapter extends AdBaseAdapter {
	private ViewGroup viewGroup;
	private InstalAdView instalAdView;
	/**
	 * Config this adapter was created for; it is passed to every ad view and supplies the id and
	 * uid for native infos.
	 */
	private ConfigResponseModel.Config bean;
	/**
	 * Forwarded unchanged to the ad request and to any fallback platform.
	 */
	private int count;
	private BannerAdView bannerAdView;

	public FmobiAdapter(Context context, String key, Object listener, String suffix, ConfigResponseModel.Config config,
			ViewGroup viewGroup, List<ConfigResponseModel.Config> configs, InsertManager manager,
			VideoManager viedoManager, ViewGroup bannerLayout, int count) {
		super(context, key, suffix, config, "fmobi", listener, configs, viewGroup, manager, viedoManager,
				bannerLayout);
		this.count = count;
		this.viewGroup = viewGroup;
		this.bean = config;
		// The request starts before the constructor returns. responseListener and errorListener
		// are field initializers, which run right after super(), so they are already set here.
		// adType comes from the base class.
		AdNetInterfaceManager.getInstance(context).requestFalconAD(key, this.adType, context, responseListener,
				errorListener, count, config.getId(), Integer.valueOf(config.getAdSpaceId()));
		pushStatistics(ClientParam.StatisticsType.ar, config);
	}

	@Override
	public void showMyAd() {
		if (instalAdView != null) {
			instalAdView.show();
			insertManager.adapter = null;
		} else {
			LogUtil.i("FmobiAdapter insertview is null");
		}

	}

	@Override
	public void detoryMyAd() {

	}

	Response.Listener responseListener = new Response.Listener() {
		// Native requests parse with isNative true so ad_native arrays are read. parseJson never
		// returns null, so param is safe to read, but its data stays null after any parse error.
		@Override
		public void onResponse(final String json) {
			LogUtil.i("fmobi ad result json : " + json);
			ServerParam param = null;
			if (adType.equals(ClientParam.AdType.natives)) {
				param = parseJson(json, true);
			} else {
				param = parseJson(json, false);
			}

			final ServerParam.Data data = param.getData();
			// A code of 0, read from the reply's "status" field, is treated as success. Any other
			// code goes to the fallback below.
			if (data != null && param.getCode() == 0) {
				List<Creative> creativeList = new ArrayList<ServerParam.Creative>();
				List<Adspace> adspaceList = data.getAdspace();
				if (adspaceList != null && adspaceList.size() > 0) {
					// 目前只取一个展示样式的对象
					Adspace adspaceBean = adspaceList.get(0);

					int aid = adspaceBean.getAid();
					// The adformat of the first adspace picks the view: 3 builds a splash, 2 an
					// interstitial, 1 a banner and 5 native infos. Any other value, or an empty
					// creative list, falls through to the fallback.
					int adformat = adspaceBean.getAdformat();
					if (adformat == 3) {
						List<Creative> splashcreativeList = adspaceBean.getCreative();
						if (splashcreativeList != null && splashcreativeList.size() > 0) {
							Creative creative = splashcreativeList.get(0);
							LogUtil.i("new splashview " + viewGroup + " creative " + creative);
							// Only the first creative of the first adspace is used. The view is
							// not stored, and the return skips the fallback.
							new SplashAdView(context, bean, viewGroup, aid, creative, spreadListener);
							return;
						}

					} else if (adformat == 2) {
						// Unlike the splash branch, this collects one creative per adspace across
						// all adspaces. For example, adspaces whose first creatives have cids 7, 7
						// and 9 yield two creatives.
						creativeList = getCreativeList(adspaceList);

						if (creativeList != null && creativeList.size() > 0) {
							instalAdView = new InstalAdView(context, bean, aid, creativeList, insertListener, insertSwitchSeconds);
							// The adapter is registered on the insert manager before loading;
							// showMyAd clears this again after showing.
							insertManager.adapter = FmobiAdapter.this;
							instalAdView.loadAd();
							return;
						}
					} else if (adformat == 1) {
						creativeList = getCreativeList(adspaceList);
						if (creativeList != null && creativeList.size() > 0) {
							bannerAdView = new BannerAdView(context, bean, aid, creativeList, bannerListener, bannerRefreshSeconds,
									bannerLayout);
							LogUtil.i("bannerview " + bannerAdView);
							bannerAdView.setRefresh(bannerRefreshSeconds);
							return;
						}
					} else if (adformat == 5) {
						creativeList = getCreativeList(adspaceList);
						if (creativeList != null && creativeList.size() > 0) {
							// The config id, not the adspace aid, is what ends up as each native
							// info's ad id.
							final ArrayList<NativeInfo> nativeInfoList = changeToNativeInfo(creativeList, bean.getId(),
									bean.getUid());
							Activity activity = (Activity) context;
							// The cast requires context to be an Activity, otherwise it throws
							// ClassCastException. The callback is posted to the UI thread.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									nativeListener.onAdReceived(nativeInfoList);
								}
							});
							return;
						}
					}

				}
			} else {
				LogUtil.i("fmobi data is null");
			}
			/**
			 * 没有广告返回，则请求其它平台
			 */
			Activity activity = (Activity) context;
			// Reached when the code is nonzero, data is missing, there are no adspaces, the
			// adformat is not handled, or the chosen format had no creatives.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This local shadows the bean field. A null result means there is no platform
					// left to try, so the flags are set and the listener's onAdFailed is called.
					ConfigResponseModel.Config bean = getOtherPlatform();
					if (adType.equals(ClientParam.AdType.open)) {
						if (bean != null) {
							goToOtherPlatform(context, bean, null, null, count);
						} else {
							// Persisted flag that errorListener also checks. Once it is true,
							// later request errors for open ads stay silent.
							PreferanceUtil.saveBoolean(context, "is_not_request_spread", true);
							// This is already on the UI thread, and runOnUiThread runs such
							// runnables immediately there.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									spreadListener.onAdFailed("无广告返回");
								}
							});
						}
					} else if (adType.equals(ClientParam.AdType.insert)) {
						if (bean != null) {
							// Only the insert path hands insertManager to the next platform; the
							// other types pass null.
							goToOtherPlatform(context, bean, insertManager, null, count);
						} else {
							AdManager.isNotRequestInsert = true;
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									insertListener.onAdFailed("无广告返回");
								}
							});
						}
					} else if (adType.equals(ClientParam.AdType.banner)) {
						if (bean != null) {
							goToOtherPlatform(context, bean, null, null, count);
						} else {
							AdManager.isNotRequestBanner = true;
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									bannerListener.onAdFailed("无广告返回");
								}
							});
						}
					} else if (adType.equals(ClientParam.AdType.natives)) {
						// Native failures set no flag, unlike open, insert and banner.
						if (bean != null) {
							goToOtherPlatform(context, bean, null, null, count);
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									nativeListener.onAdFailed("无广告返回");
								}
							});
						}
					}
				}
			});

		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(String error) {
			LogUtil.i("fmobi json error : ");
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adType.equals(ClientParam.AdType.open)) {
						// The flag is checked and set before the callback, so an open ad reports a
						// request error at most once while the flag stays true.
						if (!PreferanceUtil.getBoolean(context, "is_not_request_spread")) {
							PreferanceUtil.saveBoolean(context, "is_not_request_spread", true);
							spreadListener.onAdFailed("spread acquire ad failure");
						}
					} else if (adType.equals(ClientParam.AdType.insert)) {
						AdManager.isNotRequestInsert = true;
						insertListener.onAdFailed("insert acquire ad failure");
					} else if (adType.equals(ClientParam.AdType.banner)) {
						AdManager.isNotRequestBanner = true;
						bannerListener.onAdFailed("banner acquire ad failure");
					} else if (adType.equals(ClientParam.AdType.natives)) {
						nativeListener.onAdFailed("native acquire ad failure");
					}
				}
			});
		}
	};

	/**
	 * 解析返回的广告响应数据
	 */
	private ServerParam parseJson(String json, boolean isNative) {
		// Always returned. On a JSONException the code and message may already be set, but data is
		// not, which makes onResponse take the fallback.
		ServerParam param = new ServerParam();
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("status");
			String message = object.getString("message");
			param.setMsg(message);
			param.setCode(code);
			JSONObject dataObj = null;
			JSONArray adspaceArray = null;
			boolean hasData = true;
			// A missing "data" object is not an error here: the reply keeps its code and message
			// and returns without data.
			try {
				dataObj = object.getJSONObject("data");
			} catch (JSONException e) {
				hasData = false;
			}
			if (hasData) {
				// getJSONArray throws if "adspace" is missing, which the outer catch turns into a
				// reply with no data.
				adspaceArray = dataObj.getJSONArray("adspace");
			} else {
				LogUtil.i("serverParm data is null");
				return param;
			}
			// An empty adspace array also leaves data unset.
			if (adspaceArray != null && adspaceArray.length() > 0) {
				ServerParam.Data data = new ServerParam.Data();
				List<Adspace> adspaceList = new ArrayList<ServerParam.Adspace>();
				for (int i = 0; i < adspaceArray.length(); i++) {
					Adspace adspaceResult = new ServerParam.Adspace();
					JSONObject adspace = (JSONObject) adspaceArray.get(i);
					int aid = adspace.getInt("aid");
					int adformat = adspace.getInt("adformat");
					adspaceResult.setAdformat(adformat);
					adspaceResult.setAid(aid);
					// A missing creative array throws and aborts the whole parse. An empty one
					// leaves that adspace without creatives.
					JSONArray createArray = adspace.getJSONArray("creative");
					if (createArray != null && createArray.length() > 0) {
						List<ServerParam.Creative> creativeList = new ArrayList<ServerParam.Creative>();
						for (int j = 0; j < createArray.length(); j++) {
							Creative creativeBean = new ServerParam.Creative();
							JSONObject creative = (JSONObject) createArray.get(j);
							// admark, cid and index are required, while app, tracking, event and
							// banner are optional: each helper returns null instead of throwing.
							String admark = creative.getString("admark");
							int cid = creative.getInt("cid");
							int index = creative.getInt("index");
							ServerParam.App appBean = getAppBean(creative);
							ServerParam.Tracking trackingBean = getTrackingBean(creative);
							List<Event> eventList = getEventBean(creative);
							ServerParam.Banner bannerBean = getBannerBean(creative);
							creativeBean.setCid(cid);
							creativeBean.setAdmark(admark);
							creativeBean.setIndex(index);
							if (appBean != null) {
								creativeBean.setApp(appBean);
							}
							if (bannerBean != null) {
								creativeBean.setBanner(bannerBean);
							}
							if (trackingBean != null) {
								creativeBean.setTracking(trackingBean);
							}
							if (eventList != null) {
								creativeBean.setEvent(eventList);
							}
							// Optional field read with optJSONArray, so a missing list leaves
							// impresstion unset.
							JSONArray impressArray = creative.optJSONArray("impresstion");
							if (impressArray != null) {
								List<String> impressList = new ArrayList<String>();
								for (int k = 0; k < impressArray.length(); k++) {
									impressList.add(impressArray.getString(k));
								}
								creativeBean.setImpresstion(impressList);
							}
							if (isNative) {
								// In native mode ad_native is required. If it is missing, the
								// whole parse fails.
								JSONArray nativeArray = creative.getJSONArray("ad_native");
								if (nativeArray != null && nativeArray.length() > 0) {
									List<AdNative> adNativeList = new ArrayList<ServerParam.AdNative>();
									for (int k = 0; k < nativeArray.length(); k++) {
										AdNative adNative = new ServerParam.AdNative();
										JSONObject nativeObj = (JSONObject) nativeArray.get(k);
										adNative.setIndex(nativeObj.getInt("index"));
										adNative.setIndex_value(nativeObj.getString("index_value"));
										adNative.setRequired_field(nativeObj.getInt("required_field"));
										adNative.setRequired_value(nativeObj.getString("required_value"));
										adNative.setTemplate_id(nativeObj.getInt("template_id"));
										adNative.setAction_type(nativeObj.getInt("action_type"));
										adNative.setType(nativeObj.getString("type"));
										adNativeList.add(adNative);
									}
									creativeBean.setAd_native(adNativeList);
								}
							} else {
								LogUtil.i("parse not native");
							}
							creativeList.add(creativeBean);
						}
						adspaceResult.setCreative(creativeList);
					}
					adspaceList.add(adspaceResult);
				}
				data.setAdspace(adspaceList);
				// data is attached only after every adspace parsed, so a failure in any creative
				// discards them all.
				param.setData(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("fomobi pare exception " + e);
		}

		return param;
	}

	/**
	 * Returns null if the app object or any of its four fields is missing or has the wrong type;
	 * partial values are not kept.
	 */
	private App getAppBean(JSONObject creative) throws JSONException {
		App appBean = new ServerParam.App();
		try {
			JSONObject app = creative.getJSONObject("app");
			String appName = app.getString("app_name");
			String appPackage = app.getString("app_package");
			String appCategory = app.getString("app_category");
			int appSize = app.getInt("app_size");
			appBean.setApp_name(appName);
			appBean.setApp_package(appPackage);
			appBean.setApp_category(appCategory);
			appBean.setApp_size(appSize);
		} catch (JSONException e) {
			appBean = null;
		}

		return appBean;
	}

	private Tracking getTrackingBean(JSONObject creative) throws JSONException {
		Tracking trackingBean = new ServerParam.Tracking();
		try {
			JSONObject tracking = creative.getJSONObject("tracking");

			String trackingKeyStr = tracking.getString("tracking_key");
			// Keys "1", "2" and "3" map to TK.dled, TK.cins and TK.insed. Any other string keeps
			// the bean with the key unset.
			if (trackingKeyStr.equals("1")) {
				trackingBean.setTracking_key(ServerParam.TK.dled);
			} else if (trackingKeyStr.equals("2")) {
				trackingBean.setTracking_key(ServerParam.TK.cins);
			} else if (trackingKeyStr.equals("3")) {
				trackingBean.setTracking_key(ServerParam.TK.insed);
			}
			// A missing tracking_value throws here, so the whole tracking bean becomes null even
			// when the key was read.
			JSONArray trackingValueList = tracking.getJSONArray("tracking_value");
			if (trackingValueList != null && trackingValueList.length() > 0) {
				List<String> traList = new ArrayList<String>();
				for (int k = 0; k < trackingValueList.length(); k++) {
					String tackingValue = (String) trackingValueList.get(k);
					traList.add(tackingValue);
				}
				trackingBean.setTracking_value(traList);
			}

		} catch (JSONException e) {
			trackingBean = null;
		}
		return trackingBean;
	}

	/**
	 * All four banner fields are required; if any is missing the result is null.
	 */
	private Banner getBannerBean(JSONObject creative) throws JSONException {
		Banner bannerBean = new ServerParam.Banner();
		try {

			JSONObject banner = creative.getJSONObject("banner");
			int width = banner.getInt("width");
			int height = banner.getInt("height");
			String type = banner.getString("type");
			String createUrl = banner.getString("creative_url");

			LogUtil.i("height " + height + " width " + width + " type " + type + " createUrl " + createUrl);

			bannerBean.setWidth(width);
			bannerBean.setHeight(height);
			bannerBean.setType(type);
			bannerBean.setCreative_url(createUrl);
		} catch (JSONException e) {
			bannerBean = null;
		}

		return bannerBean;
	}

	/**
	 * An empty event array returns an empty list, not null. A missing field in any single event
	 * makes the whole list null.
	 */
	private List<Event> getEventBean(JSONObject creative) throws JSONException {
		List<Event> eventlist = new ArrayList<ServerParam.Event>();
		try {
			JSONArray list = creative.getJSONArray("event");
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject event = (JSONObject) list.get(i);
					Event eventBean = new ServerParam.Event();
					String eventKeyStr = event.getString("event_key");
					// "1" maps to AT.link and "2" to AT.app. Other keys keep the event with no key
					// but still add it.
					if (eventKeyStr.equals("1")) {
						eventBean.setEvent_key(ServerParam.AT.link);
					} else if (eventKeyStr.equals("2")) {
						eventBean.setEvent_key(ServerParam.AT.app);
					}
					String eventValue = event.getString("event_value");
					eventBean.setEvent_value(eventValue);
					eventlist.add(eventBean);
				}
			}
		} catch (JSONException e) {
			eventlist = null;
		}
		return eventlist;
	}

	/**
	 * 解析出creative对象list
	 */
	private List<ServerParam.Creative> getCreativeList(List<Adspace> adspaceList) {
		List<Creative> creativeList = new ArrayList<ServerParam.Creative>();
		List<Integer> cidList = new ArrayList<Integer>();
		if (adspaceList != null && adspaceList.size() > 0) {
			for (int i = 0; i < adspaceList.size(); i++) {
				// Takes only the first creative of each adspace and skips any whose cid was
				// already taken, so the list keeps first-seen order with no duplicate cids. An
				// adspace with no creative array (parseJson sets none for it) is skipped.
				List<Creative> creatives = adspaceList.get(i).getCreative();
				if (creatives == null || creatives.isEmpty()) {
					continue;
				}
				Creative creative = creatives.get(0);
				Integer cid = creative.getCid();
				if (!cidList.contains(cid)) {
					creativeList.add(creative);
					cidList.add(cid);
				}
			}
		}
		LogUtil.i("creativeList size = " + creativeList.size());
		return creativeList;
	}

	/**
	 * For each creative, the ad_native entries are matched by index_value: description, icon, img
	 * and title each copy their required_value, and other names are ignored. If a name repeats,
	 * the later entry overwrites the earlier one.
	 */
	private ArrayList<NativeInfo> changeToNativeInfo(List<Creative> creaList, int aid, String uid) {
		ArrayList<NativeInfo> nativeList = new ArrayList<NativeInfo>();
		if (creaList != null && creaList.size() > 0) {
			for (int i = 0; i < creaList.size(); i++) {
				Creative crea = creaList.get(i);
				NativeInfo info = new NativeInfo();
				List<AdNative> natives = crea.getAd_native();
				for (int j = 0; j < natives.size(); j++) {
					AdNative nativeObj = natives.get(j);
					String index_value = nativeObj.getIndex_value();
					if ("description".equals(index_value)) {
						info.setDescription(nativeObj.getRequired_value());
					} else if ("icon".equals(index_value)) {
						info.setIconUrl(nativeObj.getRequired_value());
					} else if ("img".equals(index_value)) {
						info.setImgUrl(nativeObj.getRequired_value());
					} else if ("title".equals(index_value)) {
						info.setTitle(nativeObj.getRequired_value());
					}

				}
				// Tags each info with the same platform string passed to the base constructor, and
				// keeps the source creative as its origin.
				info.setRation("fmobi");
				info.setOrigin(crea);
				info.setAdid(aid + "");
				info.setUid(uid);
				nativeList.add(info);
			}
		}
		return nativeList;

	}

}
