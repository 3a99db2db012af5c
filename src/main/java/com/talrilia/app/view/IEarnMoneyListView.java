/*
 * Callbacks for an earning list screen: ad list results flagged when from a refresh, point
 * entries, and errors.
 */
package com.talrilia.app.view;

import com.talrilia.app.model.AdItemOfYiFu;
import com.talrilia.app.model.YiFuPointsEntry;

import java.util.List;

public interface IEarnMoneyListView {
    void onGetAdListSuccess(AdItemOfYiFu adItemOfYiFu,boolean fromRefresh);
    void onError();
    void onSalaryMoney(List<YiFuPointsEntry> yiFuPointsEntries);
}
