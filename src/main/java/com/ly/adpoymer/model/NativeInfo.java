/*
 * Carries one native ad's display data together with the channel's raw ad object, and reports
 * display and click for it. onDisplay must run first, because it sets impressFinish only for the
 * GDT and FMOBI channels, and onClick does nothing but log unless that flag is set. Each
 * successful step sends a statistics event through ProjectUtil.pushStatistics, keyed by adid and
 * uid: code 2 for display and 3 for click.
 */
package com.ly.adpoymer.model;

import android.content.Context;
import android.view.View;

import com.ly.adpoymer.util.Constant;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.ProjectUtil;
import com.qq.e.ads.nativ.NativeADDataRef;

public class NativeInfo
{
	private String title, description,iconUrl, imgUrl;
	private String uid, adid;
	private String link;
	/**
	 * Its runtime type depends on ration: a NativeADDataRef for GDT and a ServerParam.Creative for
	 * FMOBI, as the casts in onClick and onDisplay require.
	 */
	private Object origin;//原生数据
	private String ration;//渠道
	private int iconWidth, iconHeight;//icon大小 图片大小参考渠道数据

    String userAgentString;//ua
    /**
     * Set by onDisplay and read by onClick, so no click is reported for an ad that was never
     * shown.
     */
    private boolean impressFinish;//是否已经曝光

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUserAgentString() {
		return userAgentString;
	}

	public void setUserAgentString(String userAgentString) {
		this.userAgentString = userAgentString;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public String getRation() {
		return ration;
	}

	public void setRation(String ration) {
		this.ration = ration;
	}

	public Object getOrigin() {
		return origin;
	}

	public void setOrigin(Object origin) {
		this.origin = origin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void onClick (Context context, View view){
		/*
		 * 由于GDT的原生广告需要自己手动渲染出展示效果，其他渠道则是根据返回的图片，之前自己手动进行填充，
		 * 所以点击方法也会有所区别
		 */
		if(view != null && impressFinish){
			boolean finish = false;
			// ration must be non-null here; any channel other than GDT or FMOBI leaves finish
			// false, so no click statistic is sent.
			if(ration.equals(Constant.GDT)){
				NativeADDataRef adDataRef = (NativeADDataRef)origin;
				adDataRef.onClicked(view);
				finish = true;
			}else if(ration.equals(Constant.FMOBI)){
				//凤凰网点击方法
				finish = true;
				ProjectUtil.executeClick(context, (ServerParam.Creative) origin);
			}
			if(finish){
				// adid is parsed with Integer.valueOf, so it must hold a decimal integer string or
				// a NumberFormatException is thrown.
				ProjectUtil.pushStatistics(context, Integer.valueOf(adid),  3, uid);
			}
		}else{
			LogUtil.i("原生未调用OnDisplay");
		}
	}

	/*
	 * 展示
	 */
	public void onDisplay(Context context, View view){
		/*
		 * 由于GDT的原生广告需要自己手动渲染出展示效果，其他渠道则是根据返回的图片，之前自己手动进行填充，
		 * 所以曝光方法也会有所区别
		 */
		impressFinish = false;
		// The flag was cleared just before, so a null view or an unknown channel blocks clicks
		// even after an earlier successful display.
		if(view != null){
			if(ration.equals(Constant.GDT)){
				NativeADDataRef adDataRef = (NativeADDataRef)origin;
				adDataRef.onExposured(view);
				impressFinish = true;
			}else if(ration.equals(Constant.FMOBI)){
				//凤凰网曝光方法
				impressFinish = true;
			}
			if(impressFinish){
				ProjectUtil.pushStatistics(context, Integer.valueOf(adid),  2, uid);
			}
		}
	}

}
