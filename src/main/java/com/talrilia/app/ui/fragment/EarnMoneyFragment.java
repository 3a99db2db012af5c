/*
 * A fragment that shows a pull-to-refresh list of ad slots together with the user's balance. It
 * loads both when first shown lazily and on each swipe. getData asks the presenter for the ad list
 * and the balance. The presenter answers through onGetAdListSuccess, onError and onSalaryMoney,
 * which fill the adapter, end the refresh and load-more states, and show the balance. Tapping an
 * ad calls IntenetUtil.AddYiFuMoney, passes on its click URLs, and then either starts
 * DownloadService or opens the link, depending on event_key. The member id taken from the balance
 * response is handed to the wallet screen.
 */
package com.talrilia.app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talrilia.app.R;
import com.talrilia.app.base.BaseMvpFragment;
import com.talrilia.app.model.AdItemOfYiFu;
import com.talrilia.app.model.AdSpaceItem;
import com.talrilia.app.model.YiFuPointsEntry;
import com.talrilia.app.presenter.EarnMoneyListPresenter;
import com.talrilia.app.service.methtwo.DownloadService;
import com.talrilia.app.ui.activity.EarnMoneyDetialActivity;
import com.talrilia.app.ui.activity.WalletActivity;
import com.talrilia.app.ui.adapter.EarnMoneyListAdapter;
import com.talrilia.app.ui.view.LoadingFlashView;
import com.talrilia.app.utils.DeviceUtil;
import com.talrilia.app.utils.IntenetUtil;
import com.talrilia.app.view.IEarnMoneyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EarnMoneyFragment extends BaseMvpFragment<EarnMoneyListPresenter>
    implements IEarnMoneyListView, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Assigned only in createAdapter, which processLogic calls; setListener dereferences it, so it
   * needs createAdapter to have run first.
   */
  protected BaseQuickAdapter mAdapter;
  /**
   * Kept alongside the adapter so the click handler can map a position to an item and getData can
   * tell when nothing is loaded yet.
   */
  protected List<AdSpaceItem> mDatas = new ArrayList<>();

  @BindView(R.id.recyclerView) public RecyclerView recyclerView;
  @BindView(R.id.loadingView) LoadingFlashView loadingView;
  @BindView(R.id.rel_withdraw) RelativeLayout rel_withdraw;
  @BindView(R.id.txt_balance) TextView txt_balance;
  @BindView(R.id.rel_detial) RelativeLayout rel_detial;
  @BindView(R.id.srl) SwipeRefreshLayout srl;
  /**
   * Set only by onSalaryMoney, so it stays null until a balance response with at least one entry
   * arrives.
   */
  String memberid;

  @Override public void onRefresh() {
    getData(true);
  }

  @Override public void onGetAdListSuccess(AdItemOfYiFu response, boolean isrefresh) {
    loadingView.setVisibility(View.GONE);
    // The response itself is assumed non-null; only its adspace list is checked for null or
    // emptiness.
    if (response.adspace != null && response.adspace.size() > 0) {
      // A refresh clears the old items, re-enables load-more, stops the swipe spinner and replaces
      // the adapter's data. Otherwise the page is appended to what is already listed.
      if (isrefresh) {
        mDatas.clear();
        mAdapter.setEnableLoadMore(true);
        srl.setRefreshing(false);
        mAdapter.setNewData(response.adspace);
        mDatas.addAll(response.adspace);
      } else {
        mAdapter.addData(response.adspace);
        mDatas.addAll(response.adspace);
      }
      if (response.adspace.size() < 1) {
        mAdapter.loadMoreEnd(isrefresh);
      } else {
        mAdapter.loadMoreComplete();
      }
    } else {
      srl.setRefreshing(false);
      // An empty page ends load-more, with isrefresh passed along so an empty first page and an
      // empty later page are reported differently.
      mAdapter.loadMoreEnd(isrefresh);
    }
  }

  /**
   * Clears both loading indicators and re-enables load-more, so the user can retry by swiping or
   * scrolling.
   */
  @Override public void onError() {
    loadingView.setVisibility(View.GONE);
    mAdapter.setEnableLoadMore(true);
    srl.setRefreshing(false);
  }

  @Override public void onSalaryMoney(List<YiFuPointsEntry> response) {
    if (response != null && response.size() > 0) {
      // Points are divided by 100 and given two decimals, so 1234 points shows as "12.34" followed
      // by the yuan sign.
      DecimalFormat decimalFormat = new DecimalFormat("0.00");
      txt_balance.setText(
          decimalFormat.format(response.get(0).getPoints().doubleValue() / 100.0) + "元");
      memberid=response.get(0).getMemberid();
    }
  }

  @Override protected EarnMoneyListPresenter createPresenter() {
    return new EarnMoneyListPresenter(this);
  }

  @Override protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
    View v = inflater.inflate(R.layout.fragment_earn_money, null);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override protected void bindViews(View view) {

  }

  @Override protected void processLogic() {
    // The recycler view is set up with the adapter from createAdapter, which also stores it in
    // mAdapter.
    initCommonRecyclerView(createAdapter(), null);
  }

  protected BaseQuickAdapter createAdapter() {
    mAdapter = new EarnMoneyListAdapter(R.layout.item_yifu_ads, mDatas);
    return mAdapter;
  }

  @Override protected void setListener() {
    srl.setOnRefreshListener(this);
    srl.setColorSchemeResources(R.color.colorRed, R.color.colorYellow, R.color.colorGreen);
    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes mDatas, so this relies on mDatas staying in the same order as the
        // adapter's rows.
        AdSpaceItem adSpaceItem = mDatas.get(position);
        // Called on every tap, before and independently of the ad's action.
        IntenetUtil.AddYiFuMoney(getContext(), 5, 0);
        if (adSpaceItem.click != null && adSpaceItem.click.size() > 0) {
          for (int i = 0; i < adSpaceItem.click.size(); i++) {
            IntenetUtil.getAdsUrl(adSpaceItem.click.get(i));
          }
        }
        // event_key 2 starts a download and 1 opens the link; any other value only does the call
        // and the click reporting above.
        if (adSpaceItem.event_key == 2) { //下载
          Intent intent = new Intent(getActivity(), DownloadService.class);
          // The ad's icon travels under the version-name extra, and click_url goes under the
          // download-URL extra.
          intent.putExtra("service.intent.version_name", adSpaceItem.icon);
          intent.putExtra("service.intent.download_url",
              adSpaceItem.click_url);
          getActivity().startService(intent);
        } else if (adSpaceItem.event_key == 1) { //打开
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          Uri content_url = Uri.parse(adSpaceItem.click_url);
          intent.setData(content_url);
          startActivity(intent);
        }
      }
    });
    rel_detial.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        Intent intent=new Intent(getActivity(), EarnMoneyDetialActivity.class);
        getActivity().startActivity(intent);
      }
    });

    rel_withdraw.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent=new Intent(getActivity(), WalletActivity.class);
        // memberid is still null here if the balance has not loaded yet.
        intent.putExtra("memberid",memberid);
        getActivity().startActivity(intent);
      }
    });
  }

  @Override protected void lazyLoad() {
    super.lazyLoad();
    // Builds a new presenter when the current one no longer holds a view, so the calls in getData
    // have a view to report back to.
    if (mvpPresenter.mvpView == null) {
      mvpPresenter = createPresenter();
    }
    // Each lazy load counts as a refresh, so it clears and replaces whatever is listed.
    getData(true);
  }

  private void getData(boolean isrefresh) {
    // The full-screen loading view appears only while the list is empty; refreshing a filled list
    // shows only the swipe spinner.
    if (mDatas.size() == 0) {
      // Falls back to looking the view up by id when it has not been bound yet.
      if (loadingView == null) {
        loadingView = (LoadingFlashView) get(R.id.loadingView);
      }
      loadingView.setVisibility(View.VISIBLE);
      loadingView.showLoading();
    }
    mvpPresenter.getAdsList(getContext(), isrefresh);
    // The balance is requested with the device IMEI from DeviceUtil, on every load or refresh.
    mvpPresenter.getEarnBalance(DeviceUtil.getIMEI(getContext()));
  }
}
