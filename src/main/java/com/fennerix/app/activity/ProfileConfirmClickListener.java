/*
 * Handles the positive button of the dialogs built for profile actions 0 and 1: mode 0 validates
 * and posts a free-text message, any other mode requests account deletion. The message path builds
 * its own JSON request and sends it through ApiClient with a ProfileMessageCallback,
 * while deletion goes through the activity's buildRequest and submitProfile.
 */
package com.fennerix.app.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.rest.ApiClient;

/** Positive button of the profile's message dialog (mode 0) and delete-account dialog (mode 1). */
public final class ProfileConfirmClickListener implements DialogInterface.OnClickListener {
    private final ProfileActivity activity;
    private final int mode;
    /**
     * Null when the delete dialog was built for an account without a password.
     */
    @Nullable
    private final EditText messageInput;

    public ProfileConfirmClickListener(ProfileActivity activity, @Nullable EditText messageInput, int mode) {
        this.activity = activity;
        this.messageInput = messageInput;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        ProfileActivity a = activity;
        EditText input = messageInput;
        switch (mode) {
            case 0:
                // send the typed message, at least three characters
                String message = input.getText().toString().trim();
                // Length is measured after trimming, so "  ab  " counts 2 and only the error
                // string is shown; nothing is sent.
                if (message.length() < 3) {
                    a.appFunctions.showOnUiThread(a.getString(2132018029));
                } else {
                    AppFunctions.hideKeyboard(a);
                    // Starts from the JSON form of a new AppAPI, adds action, user id, token,
                    // address, message, device and app version, then the whole JSON text goes
                    // through AppAPI.encode and the reply to ProfileMessageCallback.
                    JsonObject messageParam = (JsonObject) new Gson().toJsonTree(new AppAPI());
                    messageParam.addProperty(AppConstant.KEY_ACTION, AppConstant.SEND_MESSAGE);
                    messageParam.addProperty(AppConstant.KEY_USER_ID, a.appFunctions.getProfileId());
                    messageParam.addProperty("token", a.appFunctions.getAuthToken());
                    messageParam.addProperty("email", a.userEmail);
                    messageParam.addProperty("message", message);
                    messageParam.addProperty("device", a.appFunctions.getDeviceName());
                    messageParam.addProperty("app_version", "1.0.10");
                    ApiClient.getInstance().getApiService()
                            .login(AppAPI.encode(messageParam.toString()))
                            .enqueue(new ProfileMessageCallback(a));
                }
                break;
            default:
                // delete account; the password field is absent when the account has no password
                JsonObject postParam = a.buildRequest(AppConstant.DELETE_ACCOUNT);
                // A missing field still sends the "password" key, with an empty value.
                postParam.addProperty("password", input != null ? input.getText().toString() : "");
                // Deletion passes true here, while the password and e-mail updates pass false.
                a.submitProfile(postParam, true);
        }
    }
}
