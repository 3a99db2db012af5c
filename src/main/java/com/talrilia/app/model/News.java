package com.talrilia.app.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ly.adpoymer.model.NativeInfo;

import java.util.List;

/**
 * One row of a news list: an article, or a native ad when isAd is set. itemType picks the row
 * layout: 1 text only, 2 one image, 3 three images.
 */
public class News implements MultiItemEntity {
    public String id;
    public String title;
    public String source;
    public String descript;
    public String keywords;
    public String category;
    public int views;
    public int status;
    /**
     * Must be 1, 2 or 3 to match a row layout; getItemType hands it to the adapter unchanged.
     */
    public int itemType;
    public List<String> image_list;
    /** Seconds since 1970. */
    public long behot_time;
    /**
     * Set for ad rows, whose native ad is then in adInfo.
     */
    public boolean isAd;
    public NativeInfo adInfo;

    @Override
    public int getItemType() {
        return itemType;
    }
}
