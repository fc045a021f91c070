/*
 * Handles the reply to a profile request whose only result is a message. It keeps the
 * ProfileActivity it was created for and uses that activity's appFunctions. Both paths close the
 * loading dialog first. On a response it shows the server's message, or a connection error if the
 * body is missing. On failure it shows the no-network alert.
 */
package com.fennerix.app.activity;

import com.fennerix.app.R;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.response.LoginRP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileMessageCallback implements Callback<LoginRP> {
    public final ProfileActivity activity;

    public ProfileMessageCallback(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onResponse(Call<LoginRP> call, Response<LoginRP> response) {
        AppFunctions.dismissDialog();
        LoginRP loginRP = response.body();
        ProfileActivity profileActivity = this.activity;
        profileActivity.appFunctions.showOnUiThread(loginRP != null ? loginRP.getMessage() : profileActivity.getString(R.string.server_connect_error_admin_panel));
    }

    @Override
    public final void onFailure(Call<LoginRP> call, Throwable t) {
        AppFunctions.dismissDialog();
        ProfileActivity profileActivity = this.activity;
        profileActivity.appFunctions.showHtmlAlert(profileActivity.getString(R.string.msg_no_network));
    }
}
