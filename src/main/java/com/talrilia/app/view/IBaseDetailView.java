/*
 * Callbacks a detail screen implements to receive loaded comments and news detail.
 */
package com.talrilia.app.view;

import com.talrilia.app.model.CommentList;
import com.talrilia.app.model.NewsDetail;

public interface IBaseDetailView {
    void onGetCommentSuccess(CommentList commentList);

    void onGetNewsDetailSuccess(NewsDetail newsDetail);

}
