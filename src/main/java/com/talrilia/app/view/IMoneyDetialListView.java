/*
 * Callbacks that deliver earning detail items, flagged by refresh, or an error.
 */
package com.talrilia.app.view;

import com.talrilia.app.model.EarnDetial;

import java.util.List;

public interface IMoneyDetialListView {
    void onMoneyDetialListSuccess(List<EarnDetial> items, boolean fromRefresh);
    void onError();
}
