/*
 * Small working replacement for the BaseRecyclerViewAdapterHelper 2.x API (not served by any
 * registry in that version), built on the real RecyclerView: only the members the project calls.
 */
package com.chad.library.adapter.base.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Reports a tap on a data row of the RecyclerView it is added to, with the row's data position.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (child == null) {
                                return false;
                            }
                            BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                            int position = recyclerView.getChildAdapterPosition(child) - adapter.getHeaderLayoutCount();
                            if (position >= 0 && position < adapter.getData().size()) {
                                onSimpleItemClick(adapter, child, position);
                                return true;
                            }
                            return false;
                        }
                    });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
