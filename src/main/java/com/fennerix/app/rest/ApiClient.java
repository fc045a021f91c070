/*
 * Process-wide Retrofit client for the app's API. The service is built on AppConstant.BASE_URL
 * with a Gson converter, and is rebuilt when that setting changes. Replies are handed to their
 * callbacks on the main thread.
 */
package com.fennerix.app.rest;

import android.os.Handler;
import android.os.Looper;

import com.fennerix.app.include.AppConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiClient instance;

    private Retrofit retrofit;
    private ApiInterface apiService;
    private String baseUrl;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public synchronized ApiInterface getApiService() {
        String url = AppConstant.BASE_URL;
        if (apiService == null || !url.equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            apiService = retrofit.create(ApiInterface.class);
            baseUrl = url;
        }
        return apiService;
    }
}
