/*
 * Four identity strings serialized by Gson under the keys apiKey, name, app and key, all fixed in
 * the constructor, plus a static Base64 helper.
 */
package com.fennerix.app.include;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * App identity values serialized with Gson.
 */
public class AppAPI {


    @SerializedName("apiKey")
    private final String apiKey;
    @SerializedName("name")
    private final String name;
    @SerializedName("app")
    private final String app;
    @SerializedName("key")
    private final String key;

    public AppAPI() {
        apiKey = "YOUR_API_KEY";
        this.name = "examplevpn";
        this.app  = "com.example.vpn";
        this.key  = "YOUR_APP_KEY";
    }

    /**
     * Uses the platform default charset and Base64.DEFAULT, which wraps long output and ends it
     * with a line terminator.
     */
    public static String encode(String value) {
        return new String(
                Base64.encode(value.getBytes(), Base64.DEFAULT)
        );
    }
}
