/*
 * Retrofit declarations for the server's endpoints. Settings and the single channel are read with
 * GET, with the key in the query string. Link counts, sign-up and the push token are form-encoded
 * POSTs that answer with a status and message in CallbackUser.
 */
package com.branetor.tv.api;

import com.branetor.tv.callbacks.CallbackChannel;
import com.branetor.tv.callbacks.CallbackUser;
import com.branetor.tv.models.Setting;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The channel API server's calls; each one carries the app's API key.
 */
public interface ApiInterface {

    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's own path
     * rather than at the host root.
     */
    @GET("api/settings")
    Call<Setting> getSettings(@Query("api_key") String apiKey);

    @GET("api/single_channel")
    Call<CallbackChannel> getSingleChannel(@Query("api_key") String apiKey);

    @FormUrlEncoded
    @POST("api/link_count")
    Call<CallbackUser> insertLinkCount(@Field("api_key") String apiKey, @Field("link_one") int linkOne,
                                       @Field("link_two") int linkTwo, @Field("channel_type") String channelType);

    @FormUrlEncoded
    @POST("api/register")
    Call<CallbackUser> register(@Field("api_key") String apiKey, @Field("username") String username,
                                @Field("password") String password, @Field("email") String email);

    @FormUrlEncoded
    @POST("api/push_token")
    Call<CallbackUser> updatePushToken(@Field("api_key") String apiKey, @Field("token") String token);
}
