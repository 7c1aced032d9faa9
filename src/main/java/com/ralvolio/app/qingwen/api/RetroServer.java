package com.ralvolio.app.qingwen.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for ApiRequest. The backend's base URL is a setting: the system
 * property qingwen.base_url, by default the backend stand-in on this machine (stubs/).
 */
public class RetroServer {
    public static String base_url = System.getProperty("qingwen.base_url", "http://localhost:8000/");
    /**
     * One client for every call, so that all requests share its connection pool and dispatcher.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public static ApiRequest getRequestService() {
        return new Retrofit.Builder()
                .baseUrl(base_url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, where the screens touch their views.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build()
                .create(ApiRequest.class);
    }
}
