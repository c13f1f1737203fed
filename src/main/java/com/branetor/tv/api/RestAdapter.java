package com.branetor.tv.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branetor.tv.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API client for the server named in the app's settings (R.string.server_url).
 */
public class RestAdapter {

    /**
     * Builds a new client on each call. Retrofit refuses a base URL that does not end in "/", and
     * the relative paths are joined onto it.
     */
    public static ApiInterface createAPI(Context context) {
        // Connecting gives up after 10 s and reading after 20 s; both end in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach the views on the main thread, as on a phone.
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
