/*
 * Retrofit interface of the app's server calls, each returning an rx Observable. Relative paths
 * resolve against the base url the client is built with. Methods marked @GET with a @Url parameter
 * go to the full url passed in and ignore that base. Nothing runs until the Observable is
 * subscribed.
 */
package com.talrilia.app.base;

import com.talrilia.app.model.AdItemOfYiFu;
import com.talrilia.app.model.CommentList;
import com.talrilia.app.model.DeviceRequestInfo;
import com.talrilia.app.model.EarnDetial;
import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.model.HomeTabEntry;
import com.talrilia.app.model.NewsDetail;
import com.talrilia.app.model.UpdateRequest;
import com.talrilia.app.model.UpdateResponeEntry;
import com.talrilia.app.model.YiFuPointsEntry;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's own server, and the earn-money ad service at its own address.
 */
public interface ApiService {

    /**
     * The path has no leading slash, so it is appended to the base url's path rather than
     * replacing it.
     */
    @GET("api/tabs")
    Observable<List<HomeTabEntry>> getHomeTabs();

    /**
     * offset and limit are sent as query parameters for paging, for example offset=20&limit=10 for
     * the third page of ten.
     */
    @GET("api/news")
    Observable<HomeListEntry> getNewsList(@Query("code") String code, @Query("offset") int offset,
                                          @Query("limit") int limit);

    @GET("api/banners")
    Observable<List<HomeBannerItemEntry>> getBannerList();

    @GET("api/news/detail")
    Observable<NewsDetail> getNewsDetail(@Query("content_id") String contentId);

    @GET("api/news/comments")
    Observable<CommentList> getComments(@Query("content_id") String contentId);

    @GET("api/points")
    Observable<List<YiFuPointsEntry>> getPoints(@Query("imei") String imei);

    /**
     * Sent as a GET with the points and type in the query string, and answered with a list.
     */
    @GET("api/points/add")
    Observable<List<YiFuPointsEntry>> addPoints(@Query("imei") String imei, @Query("points") int points,
                                                @Query("type") int type);

    @GET("api/earnings")
    Observable<List<EarnDetial>> getEarnings(@Query("imei") String imei, @Query("offset") int offset,
                                             @Query("limit") int limit);

    @GET("api/wallet")
    Observable<YiFuPointsEntry> getWallet(@Query("memberid") String memberid);

    @POST("api/update")
    Observable<UpdateResponeEntry> postUpdate(@Body UpdateRequest request);

    @POST("api/device")
    Observable<Object> postDeviceInfo(@Body DeviceRequestInfo info);

    /**
     * The url argument replaces the base url. imei and page are then appended as query parameters
     * to whatever url is given.
     */
    @GET
    Observable<AdItemOfYiFu> getYiFuAds(@Url String url, @Query("imei") String imei, @Query("page") int page);

    /**
     * Any url, such as an ad's tracking url.
     */
    @GET
    Observable<ResponseBody> get(@Url String url);
}
