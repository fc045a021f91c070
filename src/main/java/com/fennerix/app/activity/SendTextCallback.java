/*
 * Reply to a sent chat text: on success the server's message is shown, the input is cleared, the
 * message sound plays and the chat is reloaded; otherwise the server's message or a generic error
 * is shown. The loading dialog is dismissed in every case.
 */
package com.fennerix.app.activity;

import android.media.MediaPlayer;

import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.response.SendTextRP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SendTextCallback implements Callback<SendTextRP> {
    public final ActivityChat activity;
    public final String profileId;

    public SendTextCallback(ActivityChat activity, String profileId) {
        this.activity = activity;
        this.profileId = profileId;
    }

    @Override
    public void onResponse(Call<SendTextRP> call, Response<SendTextRP> response) {
        try {
            SendTextRP res = response.body();
            if (res != null && AppConstant.SUCCESS.equals(res.getStatus())) {
                activity.functions.showOnUiThread(res.getMessage());
                activity.binding.editTextMessage.setText("");
                try {
                    MediaPlayer mp = MediaPlayer.create(activity, R.raw.message);
                    if (mp != null) mp.start();
                } catch (Exception ignored) {
                }
                activity.loadMessages(profileId, false);
            } else {
                activity.functions.showOnUiThread(res != null ? res.getMessage() : activity.getString(2132017504));
            }
        } catch (Exception e) {
            activity.functions.showOnUiThread(activity.getString(2132017504));
        }
        AppFunctions.dismissDialog();
    }

    @Override
    public void onFailure(Call<SendTextRP> call, Throwable t) {
        AppFunctions.dismissDialog();
        activity.functions.showOnUiThread(activity.getString(2132017504));
    }
}
