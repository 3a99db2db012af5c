/*
 * Shows one article and its comments. onCreate hands the content_id extra to a NewsDetailPresenter
 * that holds this activity as its view, and the presenter later calls onGetNewsDetailSuccess and
 * onGetCommentSuccess to fill the layout. The result is set only in the article callback, so
 * leaving before the article loads returns the platform's default RESULT_CANCELED. onDestroy
 * detaches this view from the presenter.
 */
package com.talrilia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.app.R;
import com.talrilia.app.model.CommentList;
import com.talrilia.app.model.NewsDetail;
import com.talrilia.app.presenter.NewsDetailPresenter;
import com.talrilia.app.utils.DateUtils;
import com.talrilia.app.view.IBaseDetailView;

/**
 * One article and its comments, for the "content_id" it is opened with. Once the article has been
 * read it returns RESULT_OK with the "position" it got, so the list counts the view.
 */
public class NewsDetailActivity extends AppCompatActivity implements IBaseDetailView {
    /**
     * Created in onCreate with this activity as its view, and detached in onDestroy.
     */
    private NewsDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        presenter = new NewsDetailPresenter(this);
        // If the extra is missing, null is passed on to the presenter.
        presenter.getNewsDetail(getIntent().getStringExtra("content_id"));
    }

    @Override
    public void onGetNewsDetailSuccess(NewsDetail newsDetail) {
        // publishTime is in seconds and is multiplied by 1000L, the milliseconds getShortTime
        // expects; for example, 90 seconds becomes 90000. The L keeps the product in long.
        setTitle(newsDetail.title);
        ((TextView) findViewById(R.id.tvDetailTitle)).setText(newsDetail.title);
        ((TextView) findViewById(R.id.tvDetailInfo)).setText(newsDetail.source + "  "
                + DateUtils.getShortTime(newsDetail.publishTime * 1000L) + "  " + newsDetail.views + "次阅读");
        ((TextView) findViewById(R.id.tvDetailContent)).setText(newsDetail.content);
        // Returns the position extra the activity was opened with, or 0 when it is absent, so the
        // caller knows which row to count.
        setResult(RESULT_OK, new Intent().putExtra("position", getIntent().getIntExtra("position", 0)));
    }

    @Override
    public void onGetCommentSuccess(CommentList commentList) {
        ((TextView) findViewById(R.id.tvCommentTitle)).setText("评论 (" + commentList.total + ")");
        LinearLayout comments = (LinearLayout) findViewById(R.id.llComments);
        // Clearing first makes a second comment delivery replace the rows instead of appending to
        // them.
        comments.removeAllViews();
        for (CommentList.Comment comment : commentList.comments) {
            TextView row = new TextView(this);
            row.setPadding(0, 12, 0, 12);
            // comment.time is also in seconds, which is why it is scaled by 1000L as well.
            row.setText(comment.nickname + "：" + comment.content + "  " + DateUtils.getShortTime(comment.time * 1000L));
            comments.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
