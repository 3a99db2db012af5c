/*
 * Shows this device's earnings with pull-to-refresh and load-more, and keeps the item offset
 * itself. A refresh resets the offset to 0 and replaces the list. Each load-more advances the
 * offset by PAGE_SIZE and appends the new items. A page shorter than PAGE_SIZE ends loading more,
 * and the presenter is detached when the screen is destroyed.
 */
package com.talrilia.app.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talrilia.app.R;
import com.talrilia.app.model.EarnDetial;
import com.talrilia.app.presenter.EarnMoneyDetialListPresenter;
import com.talrilia.app.ui.adapter.EarnMoneyDetialListAdapter;
import com.talrilia.app.ui.view.loadmore.CustomLoadMoreView;
import com.talrilia.app.view.IMoneyDetialListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This device's earnings, ten at a time: pull to refresh, scroll for more.
 */
public class EarnMoneyDetialActivity extends AppCompatActivity implements IMoneyDetialListView,
        SwipeRefreshLayout.OnRefreshListener {
    private EarnMoneyDetialListPresenter presenter;
    private EarnMoneyDetialListAdapter mAdapter;
    private SwipeRefreshLayout srl;
    /**
     * The adapter is built on this same list, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private final List<EarnDetial> mDatas = new ArrayList<>();
    /**
     * Offset of the last page requested: 0, then 10, then 20 with PAGE_SIZE 10.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recyclerview);
        setTitle("收益明细");
        presenter = new EarnMoneyDetialListPresenter(this);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EarnMoneyDetialListAdapter(R.layout.item_earn_detial, mDatas);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The offset moves on before the request is made, so after the first page at 0 the
                // next load-more asks for offset 10.
                offset = offset + EarnMoneyDetialListPresenter.PAGE_SIZE;
                presenter.getEarnDetialList(EarnMoneyDetialActivity.this, offset, false);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Loads the first page when the screen opens, without waiting for a pull.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        presenter.getEarnDetialList(this, offset, true);
    }

    @Override
    public void onMoneyDetialListSuccess(List<EarnDetial> items, boolean fromRefresh) {
        // The first-load placeholder is hidden as soon as any page arrives.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        srl.setRefreshing(false);
        if (fromRefresh) {
            mDatas.clear();
            // A refresh turns load-more back on, so paging starts again after the new first page.
            mAdapter.setEnableLoadMore(true);
        }
        mDatas.addAll(items);
        mAdapter.notifyDataSetChanged();
        // A short page is taken as the last one. With 7 items paging ends. With exactly 10 it
        // stays on, and a later empty page ends it. loadMoreEnd(fromRefresh) hides the end footer
        // when the whole list came in a single refresh.
        if (items.size() < EarnMoneyDetialListPresenter.PAGE_SIZE) {
            mAdapter.loadMoreEnd(fromRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onError() {
        // This stops the pull spinner and keeps load-more on, so the user can try again.
        srl.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the super call, so no request result reaches this
        // activity after it is destroyed.
        presenter.detachView();
        super.onDestroy();
    }
}
