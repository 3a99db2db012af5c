/*
 * Builds one shared ApiService on first use, with Gson to map response bodies and the RxJava
 * adapter so that methods can return Observable.
 */
package com.talrilia.app.base;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client of the app's own server.
 */
public class AppClientNew {
    public static final String BASE_URL = "http://api.talrilia.example/";

    /**
     * Null until the first call, then kept for the life of the process.
     */
    private static ApiService apiService;

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
