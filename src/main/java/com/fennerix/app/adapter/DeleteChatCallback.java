/*
 * Handles the result of a request to delete one chat message, reaching into the adapter's activity
 * and functions to report the outcome. On success it reloads the messages for the given user id,
 * and both callbacks always close the loading dialog.
 */
package com.fennerix.app.adapter;

import androidx.annotation.NonNull;

import com.fennerix.app.R;
import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.response.DeleteChatRP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteChatCallback implements Callback<DeleteChatRP> {

    public final ChatAdapter chatAdapter;
    public final String userId;

    public DeleteChatCallback(ChatAdapter chatAdapter, String userId) {
        this.chatAdapter = chatAdapter;
        this.userId = userId;
    }

    @Override
    public final void onFailure(@NonNull Call<DeleteChatRP> call, @NonNull Throwable throwable) {
        // A network or conversion failure closes the dialog and shows the generic error text.
        chatAdapter.functions.dismissDialog();
        chatAdapter.functions.showHtmlAlert(chatAdapter.activity.getResources().getString(R.string.error));
    }

    @Override
    public final void onResponse(@NonNull Call<DeleteChatRP> call, @NonNull Response<DeleteChatRP> response) {
        final ActivityChat activity = chatAdapter.activity;
        final AppFunctions functions = chatAdapter.functions;

        try {
            final DeleteChatRP resp = response.body();

            if (resp != null) {
                // Only a status equal to AppConstant.SUCCESS triggers a reload; a null or
                // different status shows the server's message without reloading.
                if (AppConstant.SUCCESS.equals(resp.getStatus())) {
                    activity.loadMessages(this.userId, false);
                    functions.showOnUiThread(resp.getMessage());
                } else {
                    functions.showOnUiThread(resp.getMessage());
                }
            } else {
                functions.showOnUiThread(activity.getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            functions.showOnUiThread(activity.getResources().getString(R.string.error));
        }

        // Kept outside the try so the dialog closes on every path through onResponse.
        functions.dismissDialog();
    }

}
