/*
 * Dispatches the chat screen's clicks by an action fixed at construction. Action 0 sends the typed
 * message, action 1 only checks for a login, action 2 calls the activity's popup, and any other
 * value opens the image picker. The sending and picker paths need a usable profile id; without one
 * they set AppFunctions.returnAfterLogin, show a string resource and start LoginActivity. The send
 * path builds a JSON tree from a fresh AppAPI, adds the method, user id, optional token and
 * message, and passes the response to a SendTextCallback built with the activity and profile id.
 */
package com.fennerix.app.activity;

import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.rest.ApiClient;

import java.util.Objects;

import org.nguyenhoanglam.imagepicker.model.Config;
import org.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

public final class ChatClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; each button gets its own instance, and the value cannot
     * change after construction.
     */
    public final int action;
    public final ActivityChat activity;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ActivityChat activityChat = this.activity;
        switch (action) {
            case 0:
                Editable text = activityChat.binding.editTextMessage.getText();
                Objects.requireNonNull(text);
                String message = text.toString();
                // Input that trims to empty, e.g. "   ", shows an HTML alert instead of sending; a
                // non-blank message is sent untrimmed.
                if (!message.trim().isEmpty()) {
                    String profileId = activityChat.functions.getProfileId();
                    // Null, blank and the literal "0" all count as no profile, so a stored id of
                    // "0" leads to the login screen rather than a request.
                    if (profileId == null || profileId.trim().isEmpty() || profileId.equals("0")) {
                        AppFunctions.returnAfterLogin = true;
                        activityChat.functions.showOnUiThread(activityChat.getString(2132017936));
                        activityChat.startActivity(new Intent(activityChat, LoginActivity.class));
                    } else {
                        AppFunctions.showLoadingDialog(activityChat);
                        // The request starts as Gson's tree of a new AppAPI, so every field AppAPI
                        // serializes is sent along with the keys added below.
                        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new AppAPI());
                        jsonObject.addProperty(AppConstant.METHOD_NAME, AppConstant.METHOD_SEND_MESSAGE);
                        jsonObject.addProperty(AppConstant.USER_ID, profileId);
                        activityChat.functions.getAuthToken();
                        // The token key is added only when the auth token is non-blank; otherwise
                        // the request goes out without it.
                        if (!activityChat.functions.getAuthToken().trim().isEmpty()) {
                            jsonObject.addProperty("token", activityChat.functions.getAuthToken());
                        }
                        jsonObject.addProperty(AppConstant.KEY_MESSAGE, message);
                        ApiClient.getInstance().getApiService().sendText(AppAPI.encode(jsonObject.toString())).enqueue(new SendTextCallback(activityChat, profileId));
                    }
                } else {
                    activityChat.functions.showHtmlAlert(activityChat.getResources().getString(2132017481));
                }
                return;
            case 1:
                // Unlike case 0, this check uses isLoggedIn and a blank profile id but does not
                // reject "0"; a logged-in user gets no further action here.
                if (!activityChat.functions.isLoggedIn() || activityChat.functions.getProfileId().trim().isEmpty()) {
                    AppFunctions.returnAfterLogin = true;
                    activityChat.functions.showOnUiThread(activityChat.getString(2132017936));
                    activityChat.startActivity(new Intent(activityChat, LoginActivity.class));
                    return;
                }
                return;
            case 2:
                activityChat.getEmojiActions().ShowEmojIcon();
                return;
            default:
                if (!activityChat.functions.isLoggedIn() || activityChat.functions.getProfileId().trim().isEmpty()) {
                    AppFunctions.returnAfterLogin = true;
                    activityChat.functions.showOnUiThread(activityChat.getString(2132017936));
                    activityChat.startActivity(new Intent(activityChat, LoginActivity.class));
                    return;
                } else {
                    // Reached for any action other than 0, 1 or 2. The fields on the builder's
                    // config are set before builder.a() is called, and two of them take string
                    // resources.
                    ImagePicker.Builder builder = ImagePicker.a(activityChat);
                    Config config = builder.a;
                    config.z = true;
                    config.D = activityChat.getResources().getString(2132017327);
                    config.E = activityChat.getResources().getString(2132017242);
                    config.b = "#1A1D22";
                    config.a = "#1A1D22";
                    config.e = "#FF5722";
                    config.y = false;
                    config.A = false;
                    config.J = 777;
                    builder.a();
                    return;
                }
        }
    }

    public ChatClickListener(ActivityChat activityChat, int action) {
        this.action = action;
        this.activity = activityChat;
    }
}
