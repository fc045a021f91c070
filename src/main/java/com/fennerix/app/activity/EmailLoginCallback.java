/*
 * Handles a backend login reply by passing a successful response to
 * LoginActivity.handleLoginResponse, which stores the session and navigates. A rejected response
 * dismisses the loading dialog and shows the backend's message. A missing body or status, and any
 * transport failure, end in an alert after dismissing the dialog.
 */
package com.fennerix.app.activity;

import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.response.LoginRP;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login callback that hands a successful response to LoginActivity.handleLoginResponse.
 */
class EmailLoginCallback implements Callback<LoginRP> {
    public final LoginActivity activity;

    public EmailLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<LoginRP> call, Response<LoginRP> response) {
        try {
            LoginRP obj = response.body();
            // A null body throws here and is caught below, where the try-again message is shown.
            Objects.requireNonNull(obj);
            // A null status also throws and takes the same catch path.
            if (obj.getStatus().equals(AppConstant.STATUS_SUCCESS)) {
                LoginActivity.handleLoginResponse(activity, obj);
            } else {
                // On this path the dialog is dismissed here, because handleLoginResponse is not
                // called.
                AppFunctions.dismissDialog();
                activity.appFunctions.showColoredAlert(activity.getResources().getColor(R.color.colorPrimaryDark), activity.getString(R.string.error), obj.getMessage());
            }
        } catch (Exception e) {
            AppFunctions.dismissDialog();
            activity.appFunctions.showHtmlAlert(activity.getString(R.string.error_try_again_msg));
        }
    }

    @Override
    public void onFailure(Call<LoginRP> call, Throwable t) {
        AppFunctions.dismissDialog();
        activity.appFunctions.showHtmlAlert(activity.getString(R.string.something_wrong_error_msg));
    }
}
