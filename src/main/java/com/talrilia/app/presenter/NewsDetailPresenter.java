/*
 * Starts two separate requests for the same content id, one for the article and one for its
 * comments. Both go into the presenter's one subscription set. They run at the same time and can
 * finish in either order, so the view may get the comments before the article.
 */
package com.talrilia.app.presenter;

import com.talrilia.app.base.BasePresenter;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.CommentList;
import com.talrilia.app.model.NewsDetail;
import com.talrilia.app.view.IBaseDetailView;

/**
 * One article and its comments.
 */
public class NewsDetailPresenter extends BasePresenter<IBaseDetailView> {

    public NewsDetailPresenter(IBaseDetailView view) {
        super(view);
    }

    public void getNewsDetail(String contentId) {
        addSubscription(apiStores.getNewsDetail(contentId), new SubscriberCallBack<NewsDetail>() {
            @Override
            protected void onSuccess(NewsDetail response) {
                if (mvpView != null) {
                    mvpView.onGetNewsDetailSuccess(response);
                }
            }
        });
        // Neither request overrides onError. A failure is only logged and the view gets no
        // callback, so one part can show without the other.
        addSubscription(apiStores.getComments(contentId), new SubscriberCallBack<CommentList>() {
            @Override
            protected void onSuccess(CommentList response) {
                if (mvpView != null) {
                    mvpView.onGetCommentSuccess(response);
                }
            }
        });
    }
}
