/*
 * Builds a bare activity holding a RecyclerView, binds a single News through NewsAdapter and
 * checks the row that comes out: which of the two layouts is visible, the title, the read-count
 * text and the time text.
 */
package com.talrilia.app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrilia.app.R;
import com.talrilia.app.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    @Test
    public void bindsEachNewsIntoItsTextRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        News news = new News();
        news.title = "新闻标题";
        news.views = 42;
        // With itemType 1 the row is expected to show rel_zero and leave rel_onepic INVISIBLE
        // rather than GONE.
        news.itemType = 1;
        // behot_time is in seconds and set to the current time, so the age is about zero and the
        // time label must read "刚刚".
        news.behot_time = System.currentTimeMillis() / 1000;
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new NewsAdapter(Arrays.asList(news)));
        // Idling the main looper lets the RecyclerView run its layout pass; without it
        // getChildAt(0) has no bound row.
        ShadowLooper.idleMainLooper();

        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rel_zero).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rel_onepic).getVisibility());
        assertEquals("新闻标题", ((TextView) row.findViewById(R.id.tvTitleZero)).getText().toString());
        assertEquals("42次阅读", ((TextView) row.findViewById(R.id.tvCommentCount)).getText().toString());
        assertEquals("刚刚", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
    }
}
