/*
 * Declares Retrofit calls that all POST to the same api.php path and differ only in the response
 * type Gson maps the reply onto. Every request carries its whole payload in one form field named
 * info, so operations can only be told apart by that field's content and not by the URL. Each
 * method returns an unexecuted Call, which the caller must enqueue or execute.
 */
package com.fennerix.app.rest;

import com.google.gson.JsonObject;
import com.fennerix.app.response.ChatRP;
import com.fennerix.app.response.DeleteChatRP;
import com.fennerix.app.response.LogRP;
import com.fennerix.app.response.LoginRP;
import com.fennerix.app.response.MainRP;
import com.fennerix.app.response.MoreRP;
import com.fennerix.app.response.PaymentRP;
import com.fennerix.app.response.SendImageRP;
import com.fennerix.app.response.SendTextRP;
import com.fennerix.app.response.ServerRP;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    @POST("api.php")
    @FormUrlEncoded
    Call<LogRP> getLog(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<MainRP> getMain(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<PaymentRP> getPayment(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<MoreRP> getMore(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<ChatRP> getChat(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<ServerRP> getServer(@Field("info") String info);

    /**
     * Returns the raw parsed JSON tree instead of a typed response, for replies that have no
     * dedicated response class.
     */
    @POST("api.php")
    @FormUrlEncoded
    Call<JsonObject> requestJson(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<LoginRP> login(@Field("info") String info);

    @POST("api.php")
    @FormUrlEncoded
    Call<DeleteChatRP> deleteChat(@Field("info") String info);

    /**
     * This is the only multipart call: info travels as a part beside the image part, because a
     * url-encoded form body cannot carry a file part.
     */
    @POST("api.php")
    @Multipart
    Call<SendImageRP> sendImage(@Part("info") RequestBody info, @Part MultipartBody.Part image);

    @POST("api.php")
    @FormUrlEncoded
    Call<SendTextRP> sendText(@Field("info") String info);
}
