/*
 * Click handler for the delete option of a chat message. It closes the options dialog, shows a
 * progress dialog, and sends a delete-chat request for the given chat id and uid. The request body
 * starts as the JSON form of a new AppAPI, then gets the method name, user id, token and chat keys
 * added. The body is passed through AppAPI.encode, and DeleteChatCallback handles the reply with
 * the same user id.
 */
package com.fennerix.app.adapter;

import android.app.Dialog;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.rest.ApiClient;

public final class DeleteChatClickListener implements View.OnClickListener {
    public final ChatAdapter adapter;
    public final String chatId;
    public final String chatUid;
    public final Dialog dialog;

    public DeleteChatClickListener(ChatAdapter chatAdapter, Dialog dialog, String chatId, String chatUid) {
        this.adapter = chatAdapter;
        this.dialog = dialog;
        this.chatId = chatId;
        this.chatUid = chatUid;
    }

    @Override
    public final void onClick(View view) {
        AppFunctions functions = adapter.functions;
        // The user id is read once, so the request and the response handler get the same value.
        String userId = functions.getProfileId();
        dialog.dismiss();
        AppFunctions.showLoadingDialog(adapter.activity);
        // Each addProperty below replaces any same-named key already present from the AppAPI
        // serialization.
        JsonObject object = (JsonObject) new Gson().toJsonTree(new AppAPI());
        object.addProperty(AppConstant.METHOD_NAME, AppConstant.METHOD_DELETE_CHAT);
        object.addProperty(AppConstant.USER_ID, userId);
        object.addProperty("token", functions.getAuthToken());
        object.addProperty(AppConstant.CHAT_UID, chatUid);
        object.addProperty(AppConstant.CHAT_ID, chatId);
        ApiClient.getInstance().getApiService().deleteChat(AppAPI.encode(object.toString()))
                .enqueue(new DeleteChatCallback(adapter, userId));
    }
}
