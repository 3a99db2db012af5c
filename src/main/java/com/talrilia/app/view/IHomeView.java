/*
 * Callbacks that deliver home tab entries or a load error to the view.
 */
package com.talrilia.app.view;

import com.talrilia.app.model.HomeTabEntry;

import java.util.List;

public interface IHomeView {
    void onGetHomeTabSuccess(List<HomeTabEntry> homeTabEntries);

    void onError();
}
