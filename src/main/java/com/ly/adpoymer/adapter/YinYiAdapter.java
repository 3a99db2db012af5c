/*
 * Wraps the Centrixlink video SDK for the "_video" suffix. It starts the shared SDK instance with
 * this config's appid and adid and registers a listener that forwards each video callback to
 * videoListener, pushing fl on a show failure and ck on an action. Once the SDK reports
 * playability, the adapter registers itself in the VideoManager so showMyAd can play the ad;
 * showMyAd pushes the im statistic and clears that reference. detoryMyAd unregisters the listener,
 * and the constructor pushes an ar statistic for every suffix.
 */
package com.ly.adpoymer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.ly.adpoymer.manager.AdManager;
import com.ly.adpoymer.manager.InsertManager;
import com.ly.adpoymer.manager.VideoManager;
import com.ly.adpoymer.model.ClientParam;
import com.ly.adpoymer.model.ConfigResponseModel;

import java.util.List;
import java.util.Map;

public class YinYiAdapter extends AdBaseAdapter {

    /**
     * Set only for the _video suffix; showMyAd checks it for null, so other suffixes do nothing
     * there.
     */
    Centrixlink centrixlink;
    /**
     * Kept so detoryMyAd can remove this exact listener from the shared instance; it is nulled
     * afterwards, so a second call does nothing.
     */
    private CentrixlinkVideoADListener eventListener;
    /**
     * Stored because showMyAd runs outside the constructor and needs the config for the im
     * statistic.
     */
    ConfigResponseModel.Config mBean;

    public YinYiAdapter(final Context context, String key, String suffix, final ConfigResponseModel.Config bean, Object listener, List<ConfigResponseModel.Config> configList, ViewGroup viewGroup, InsertManager insertManager, final VideoManager viedoManager, ViewGroup adContainer) {
        super(context, key, suffix, bean, "yinyi", listener, configList, viewGroup, insertManager, viedoManager, adContainer);
        mBean = bean;

        if(suffix.equals("_video")){
            // sharedInstance gives one SDK object for all callers, which is why detoryMyAd removes
            // this adapter's listener from it.
            centrixlink = Centrixlink.sharedInstance();
            centrixlink.startWithAppID((Activity)context, appid, adid);

            eventListener = new CentrixlinkVideoADListener() {
                @Override
                public void centrixLinkAdPlayability(boolean isPlayable ) {
                    // The report ends the request, so the next video or interstitial request can start.
                    AdManager.isNotRequestInsert = true;
                    videoListener.centrixLinkAdPlayability(isPlayable);
                    // The adapter is registered after videoListener is told, whether or not the ad
                    // is playable; showMyAd checks isAdPlayable again before playing.
                    viedoManager.adapter = YinYiAdapter.this;
                }

                @Override
                public void centrixLinkVideoADWillShow(Map slotInfo) {
                    videoListener.centrixLinkVideoADWillShow(slotInfo);
                }

                @Override
                public void centrixLinkVideoADDidShow(Map slotInfo) {
                    videoListener.centrixLinkVideoADDidShow(slotInfo);
                }

                @Override
                public void centrixLinkVideoADClose(Map slotInfo) {
                    videoListener.centrixLinkVideoADClose(slotInfo);
                }

                @Override
                public void centrixLinkVideoADShowFail(Map slotInfo) {
                    pushStatistics(ClientParam.StatisticsType.fl, bean);
                    videoListener.centrixLinkVideoADShowFail(slotInfo);
                }

                @Override
                public void centrixLinkVideoADAction(Map slotInfo) {
                    pushStatistics(ClientParam.StatisticsType.ck, bean);
                    videoListener.centrixLinkVideoADAction(slotInfo);
                }
            };

            centrixlink.addEventListeners(eventListener);
        }

        pushStatistics(ClientParam.StatisticsType.ar, bean);

    }

    @Override
    public void showMyAd() {
        if(centrixlink!=null && centrixlink.isAdPlayable()) {
            centrixlink.playAD((Activity) context);
            // The im statistic is pushed right after playAD is called, not from
            // centrixLinkVideoADDidShow.
            pushStatistics(ClientParam.StatisticsType.im, mBean);
            viedoManager.adapter = null;
        }

    }

    @Override
    public void detoryMyAd() {
        if(eventListener!=null) {
            centrixlink.removeEventListeners(eventListener);
            eventListener = null;
        }
    }
}
