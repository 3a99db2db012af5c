/*
 * Base class for screens with a presenter. onCreateView creates the presenter, then runs
 * loadViewLayout, bindViews, processLogic and setListener in that order. lazyLoad runs the first
 * time the view exists and the fragment is visible, whichever of onActivityCreated or
 * setUserVisibleHint comes last. onDestroyView detaches the presenter and resets the flag, so a
 * rebuilt view loads again.
 */
package com.talrilia.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talrilia.app.R;

/**
 * A screen part with a presenter: builds its view (loadViewLayout, bindViews, processLogic,
 * setListener) and loads its data (lazyLoad) when it first becomes visible.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment {
    /**
     * Set in onCreateView before the view is built, so the hooks after it can use the presenter.
     */
    protected P mvpPresenter;
    protected Activity mContext;
    private View rootView;
    /**
     * Guards lazyLoad against running twice for the same view when both triggers fire.
     */
    private boolean isLoaded;

    protected abstract P createPresenter();

    protected abstract View loadViewLayout(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews(View view);

    protected abstract void processLogic();

    protected abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Created before the view, so bindViews, processLogic and setListener all see a presenter.
        mvpPresenter = createPresenter();
        rootView = loadViewLayout(inflater, container);
        bindViews(rootView);
        processLogic();
        setListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where visibility was set before the view existed. Then
        // setUserVisibleHint found rootView null and skipped the load.
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView. The check below then defers the load until the
        // view exists.
        loadIfVisible();
    }

    private void loadIfVisible() {
        // All three conditions must hold. For example, a page that is built but not yet shown
        // waits until its hint turns true.
        if (rootView != null && getUserVisibleHint() && !isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }

    /**
     * Loads the data; runs once each time the view is built and seen.
     */
    protected void lazyLoad() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a later onCreateView followed by visibility loads the data
        // again.
        isLoaded = false;
        rootView = null;
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    protected View get(int id) {
        // Valid only between onCreateView and onDestroyView; outside that window rootView is null
        // and this throws.
        return rootView.findViewById(id);
    }

    /**
     * Lays the view's recyclerView out as a vertical list on the adapter.
     */
    protected void initCommonRecyclerView(BaseQuickAdapter adapter, RecyclerView.ItemDecoration decoration) {
        // The layout must contain a RecyclerView with id recyclerView, or this fails with a null
        // or a cast error.
        RecyclerView recyclerView = (RecyclerView) get(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A null decoration is skipped, so callers can pass null when they want none.
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
    }
}
