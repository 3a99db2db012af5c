/*
 * Callbacks that give a news screen its banner items, news list results flagged by refresh, or an
 * error.
 */
package com.talrilia.app.view;

import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;

import java.util.List;

public interface INewsListView {
    void onGetBannerList(List<HomeBannerItemEntry> bannerEntries);
    void onGetNewsListSuccess(HomeListEntry homeListEntry , boolean fromRefresh);
    void onError();
}
