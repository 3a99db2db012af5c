/*
 * Loads ads through the GDT SDK (com.qq.e) for one config entry and passes each SDK callback on to
 * the listener the base class holds for that format. The suffix given to the constructor picks at
 * most one format. That format's SDK object is built and its request started at once, and an "ar"
 * statistic is pushed afterwards in every case. On a no-ad result each format pushes "fl" and asks
 * getOtherPlatform for the next config, handing off through goToOtherPlatform; the failure is
 * reported only when no config remains. Interstitials are shown later through showMyAd, after
 * onADReceive has registered this adapter in the InsertManager.
 */
package com.ly.adpoymer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ly.adpoymer.manager.AdManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.NativeInfo;
import com.ly.adpoymer.util.Constant;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.util.ArrayList;
import java.util.List;

public class GdtAdapter extends AdBaseAdapter {
    /**
     * Kept so showMyAd can show the interstitial after it has loaded; it stays null for the other
     * suffixes, so showMyAd does nothing for them.
     */
    private InterstitialAD iad;
    private BannerView bannerView;
    /**
     * Set by whichever of onADOpened or onADExposure runs first and never reset, so one adapter
     * instance counts at most one interstitial impression.
     */
    private boolean insertExposed;
    /**
     * Set once native ads are delivered; any onADError after that returns early instead of
     * starting a fallback or reporting a failure.
     */
    private boolean nativeLoaded;

    public GdtAdapter(final Context context, String key, Object listener, String suffix,
                      final ConfigResponseModel.Config bean, final ViewGroup viewGroup, final List<ConfigResponseModel.Config> configList
            , final InsertManager insertManager, VideoManager viedoManager, final ViewGroup bannerLayout, final int nativeCount) {
        super(context, key, suffix, bean, "gdt", listener, configList, viewGroup, insertManager, viedoManager, bannerLayout);

        // Only the splash branch is gated by the saved "is_not_request_spread" flag. While it is
        // true no splash request is made, but the "ar" statistic at the end of the constructor is
        // still pushed.
        if (suffix.equals("_open")) {
            if(!PreferanceUtil.getBoolean(context,"is_not_request_spread")) {
                // No reference to the SplashAD is kept, so the splash is driven entirely by this
                // listener.
                new SplashAD((Activity) context, viewGroup, appid, adid,
                        new SplashADListener() {
                            @Override
                            public void onADPresent() {
                                LogUtil.i("gdt spread onADPresent " );
                                // Saving the flag as soon as a splash shows stops later
                                // constructions with "_open" from requesting another splash while
                                // the flag stays true.
                                PreferanceUtil.saveBoolean(context,"is_not_request_spread",true);
                                // This listener has no separate load callback, so received and
                                // display are both reported here, around the impression statistic.
                                spreadListener.onAdReceived("");
                                pushStatistics(ClientParam.StatisticsType.im, bean);
                                spreadListener.onAdDisplay("");
                            }

                            @Override
                            public void onADTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onADDismissed() {
                                LogUtil.i("gdt spread onADDismissed " );
                                spreadListener.onAdClose("");
                            }

                            @Override
                            public void onADClicked() {
                                LogUtil.i("gdt spread onADClicked " );
                                pushStatistics(ClientParam.StatisticsType.ck, bean);
                                spreadListener.onAdClick();
                            }

                            @Override
                            public void onNoAD(int errorCode) {
                                LogUtil.i("gdt spread onNoAD " + errorCode );
                                pushStatistics(ClientParam.StatisticsType.fl, bean);
                                // The local bean shadows the constructor parameter: the fl
                                // statistic above still uses the failing config, while the
                                // fallback gets the next one from getOtherPlatform.
                                ConfigResponseModel.Config bean = getOtherPlatform();
                                if (bean != null) {
                                    goToOtherPlatform(context, bean, insertManager, null, 0);
                                } else {
                                    // With no platform left the flag is saved as well, so a failed
                                    // splash is not requested again either.
                                    PreferanceUtil.saveBoolean(context,"is_not_request_spread",true);
                                    spreadListener.onAdFailed(errorCode + "");
                                }
                            }
                        });
            }
        } else if (suffix.equals("_insert")) {
            // Unlike the splash, the interstitial is only loaded here; it appears when showMyAd
            // calls show().
            iad = new InterstitialAD((Activity) context, appid, adid);

            iad.setADListener(new InterstitialADListener() {


                @Override
                public void onADReceive() {
                    LogUtil.i("gdt insert onADReceive " );
                    // Registering this adapter lets the InsertManager call showMyAd later;
                    // showMyAd clears the reference again after showing.
                    insertManager.adapter = GdtAdapter.this;
                    // isNotRequestInsert is set both on success and on final failure, so it marks
                    // the interstitial request as finished either way.
                    AdManager.isNotRequestInsert = true;
                    insertListener.onAdReceived("");
                }

                @Override
                public void onNoAD(int errorCode) {
                    LogUtil.i("gdt insert onNoAD " + errorCode );
                    pushStatistics(ClientParam.StatisticsType.fl, bean);
                    ConfigResponseModel.Config bean = getOtherPlatform();
                    if (bean != null) {
                        // insertManager is passed on so the next platform's adapter works with the
                        // same manager; the banner and native fallbacks pass null instead.
                        goToOtherPlatform(context, bean, insertManager, null, 0);
                    } else {
                        AdManager.isNotRequestInsert = true;
                        insertListener.onAdFailed(errorCode + "");
                    }
                }

                @Override
                public void onADOpened() {
                    LogUtil.i("gdt insert onADOpened " );
                    // Impressions are pushed from onADOpened or onADExposure, whichever comes
                    // first, so one display is counted once.
                    if (!insertExposed) {
                        insertExposed = true;
                        pushStatistics(ClientParam.StatisticsType.im, bean);
                    }
                    // onAdDisplay is reported on every open, even when onADExposure has already
                    // counted the impression.
                    insertListener.onAdDisplay("");
                }

                @Override
                public void onADExposure() {
                    LogUtil.i("gdt insert onADExposure " );
                    if (!insertExposed) {
                        insertExposed = true;
                        pushStatistics(ClientParam.StatisticsType.im, bean);
                    }
                }

                @Override
                public void onADClosed() {
                    LogUtil.i("gdt insert onADClosed " );
                    insertListener.onAdDismiss("");
                }

                @Override
                public void onADClicked() {
                    LogUtil.i("gdt insert onADClicked " );
                    pushStatistics(ClientParam.StatisticsType.ck, bean);
                    insertListener.onAdClick("");
                }

                @Override
                public void onADLeftApplication() {
                    LogUtil.i("gdt insert onADLeftApplication " );
                }
            });
            iad.loadAD();
        } else if (suffix.equals("_banner")) {

            // The view is sized ADSize.BANNER and is added to bannerLayout before loadAD, so it
            // sits in the layout while the request runs.
            bannerView = new BannerView((Activity) context, ADSize.BANNER, appid, adid);
            // The refresh interval comes from bannerRefreshSeconds, which is set by the base class.
            bannerView.setRefresh(bannerRefreshSeconds);
            // With the close button shown, a user close arrives as onADClosed, which takes the
            // view out of bannerLayout.
            bannerView.setShowClose(true);
            bannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(int errorCode) {
                    LogUtil.i("gdt banner onNoAD " + errorCode);
                    pushStatistics(ClientParam.StatisticsType.fl, bean);
                    // The empty view is removed before the hand-off, so it does not stay in
                    // bannerLayout when another platform takes over.
                    bannerLayout.removeView(bannerView);
                    ConfigResponseModel.Config bean = getOtherPlatform();
                    if (bean != null) {
                        goToOtherPlatform(context, bean, null, null, 0);
                    } else {
                        AdManager.isNotRequestBanner = true;
                        bannerListener.onAdFailed(errorCode + "");
                    }
                }

                @Override
                public void onADReceiv() {
                    LogUtil.i("gdt banner onADReceiv "  );
                    bannerListener.onAdReady("");
                    // Forces the layout to redraw now that the banner has content.
                    bannerLayout.invalidate();
                }

                @Override
                public void onADExposure() {
                    LogUtil.i("gdt banner onADExposure " );
                    pushStatistics(ClientParam.StatisticsType.im, bean);
                    // The banner request is marked finished on exposure, not when the ad is
                    // received.
                    AdManager.isNotRequestBanner = true;
                    bannerListener.onAdDisplay("");
                }

                @Override
                public void onADClosed() {
                    LogUtil.i("gdt banner onADClosed " );
                    bannerListener.onAdClose("");
                    // The view is removed only after onAdClose is reported, so the listener runs
                    // while the view is still attached.
                    bannerLayout.removeView(bannerView);
                }

                @Override
                public void onADClicked() {
                    LogUtil.i("gdt banner onADClicked " );
                    pushStatistics(ClientParam.StatisticsType.ck, bean);
                    bannerListener.onAdClick("");
                }

                @Override
                public void onADLeftApplication() {
                    LogUtil.i("gdt banner onADLeftApplication " );
                }

                @Override
                public void onADOpenOverlay() {
                    LogUtil.i("gdt banner onADOpenOverlay " );
                }

                @Override
                public void onADCloseOverlay() {
                    LogUtil.i("gdt banner onADCloseOverlay " );
                }
            });

            // The fixed Constant.BANNER_ID gives the view a known id within bannerLayout.
            bannerView.setId(Constant.BANNER_ID);
            bannerLayout.addView(bannerView);
            bannerLayout.invalidate();
            bannerView.loadAD();
        } else if (suffix.equals("_natives")) {

            // nativeCount sets both the size of this request and the count passed to any fallback,
            // so the next platform is asked for the same number of ads.
            NativeAD nativeAD = new NativeAD(context, appid, adid, new NativeAD.NativeAdListener() {

                public void onNoAD(int errorcode) {
                    LogUtil.i("gdt native onNoAD " + errorcode  );
                    pushStatistics(ClientParam.StatisticsType.fl, bean);
                    ConfigResponseModel.Config bean = getOtherPlatform();
                    if (bean != null) {
                        goToOtherPlatform(context, bean, null, null, nativeCount);
                    } else {
                        nativeListener.onAdFailed(errorcode + "");
                    }
                }

                @Override
                public void onADStatusChanged(NativeADDataRef adData) {
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    // The records are converted before nativeLoaded is set and the listener is
                    // called, so any onADError that arrives after this point is ignored.
                    ArrayList<NativeInfo> infos = changeToNativeInfo(list);
                    nativeLoaded = true;
                    nativeListener.onAdReceived(infos);
                }

                // A per-ad error before the ads were delivered is treated like a whole-request
                // failure and triggers the same fallback, reporting the error code.
                @Override
                public void onADError(NativeADDataRef adData, int errorCode) {
                    LogUtil.i("gdt native onADError " + adData);
                    if (nativeLoaded) {
                        return;
                    }
                    pushStatistics(ClientParam.StatisticsType.fl, bean);
                    ConfigResponseModel.Config bean = getOtherPlatform();
                    if (bean != null) {
                        goToOtherPlatform(context, bean, null, null, nativeCount);
                    } else {
                        nativeListener.onAdFailed("" + errorCode);
                    }
                }
            });
            nativeAD.loadAD(nativeCount);
        }
        // Runs for every suffix, including one that matches no branch or a splash skipped by the
        // flag, and only after the chosen request has been started.
        pushStatistics(ClientParam.StatisticsType.ar, bean);
    }


    /**
     * Builds one NativeInfo per SDK record, copying description, icon URL and title, tagging it
     * "gdt" with this adapter's adid, and keeping the record itself as the origin. A null or empty
     * list yields an empty list, never null. For example, two records give a two-item list in the
     * same order.
     */
    private ArrayList<NativeInfo> changeToNativeInfo(List<NativeADDataRef> list) {
        ArrayList<NativeInfo> infos = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                NativeADDataRef adData = list.get(i);
                NativeInfo info = new NativeInfo();
                info.setDescription(adData.getDesc());
                info.setIconUrl(adData.getIconUrl());
                info.setTitle(adData.getTitle());
                info.setRation("gdt");
                info.setOrigin(adData);
                info.setAdid(adid);
                infos.add(info);
            }

        }
        return infos;
    }

    @Override
    public void showMyAd() {
        LogUtil.i("gdt adpter showMyAd iad "+iad);
        // iad is set only for the interstitial suffix, so this call does nothing for other
        // formats. After show, the manager no longer points at this adapter.
        if(iad!=null) {
            iad.show();
            insertManager.adapter = null;
        }
    }

    @Override
    public void detoryMyAd() {

    }

}
