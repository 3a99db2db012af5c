package com.talrilia.app.base;

import com.talrilia.app.model.CommentList;
import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.model.HomeTabEntry;
import com.talrilia.app.model.NewsDetail;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app's own server.
 */
public interface ApiService {

    @GET("api/tabs")
    Observable<List<HomeTabEntry>> getHomeTabs();

    @GET("api/news")
    Observable<HomeListEntry> getNewsList(@Query("code") String code, @Query("offset") int offset,
                                          @Query("limit") int limit);

    @GET("api/banners")
    Observable<List<HomeBannerItemEntry>> getBannerList();

    @GET("api/news/detail")
    Observable<NewsDetail> getNewsDetail(@Query("content_id") String contentId);

    @GET("api/news/comments")
    Observable<CommentList> getComments(@Query("content_id") String contentId);
}
