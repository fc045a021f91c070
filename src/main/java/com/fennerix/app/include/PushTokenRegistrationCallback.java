/*
 * Retrofit callback for the encrypted push token request; neither success nor network failure
 * reaches the caller or triggers a retry.
 */
package com.fennerix.app.include;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Ignores the result of the push token registration.
class PushTokenRegistrationCallback implements Callback<JsonObject> {
    public PushTokenRegistrationCallback() {
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Nothing to be done here;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Nothing to be done here;
    }
}
