/*
 * Gives the adapter library's LoadMoreView the footer layout and the ids of its three state views:
 * loading, failed and no more items.
 */
package com.talrilia.app.ui.view.loadmore;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.talrilia.app.R;

/**
 * The news lists' footer: loading, failed, or no more news.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
