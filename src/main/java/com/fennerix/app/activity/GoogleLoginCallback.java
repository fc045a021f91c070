/*
 * Handles the backend reply to the Google login request. On success it stores the session exactly
 * as handleLoginResponse does and then leaves the screen. On rejection or a missing body it signs
 * out of Google and shows the error. Any exception during handling, and any transport failure,
 * shows an HTML alert. The loading dialog opened by loginWithGoogle is dismissed on every path.
 */
package com.fennerix.app.activity;

import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.SecureSecrets;
import com.fennerix.app.response.LoginRP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login callback for the Google sign-in flow: stores the session on success,
 * otherwise signs out of Google and shows the backend's error.
 */
class GoogleLoginCallback implements Callback<LoginRP> {
    public final LoginActivity activity;

    public GoogleLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<LoginRP> call, Response<LoginRP> response) {
        try {
            LoginRP obj = response.body();
            // A null body or a non-success status both take the rejection branch below.
            if (obj != null && AppConstant.STATUS_SUCCESS.equals(obj.getStatus())) {
                activity.appFunctions.clearBackendPremium();
                activity.appFunctions.prefsEditor.putBoolean("pref_login", true);
                activity.appFunctions.prefsEditor.putString("profileId", obj.getUserId());
                activity.appFunctions.prefsEditor.putString("userName", obj.getName());
                final boolean commitSuccess = activity.appFunctions.prefsEditor.commit();
                final boolean secureSaved = SecureSecrets.putSecret(activity.appFunctions.activity, "authToken", obj.getToken());
                activity.applyLoginStatus(obj);
                // A login counts only if both writes succeeded; otherwise the login flag is reset
                // and a storage error is shown.
                if (commitSuccess && secureSaved) {
                    if (AppFunctions.returnAfterLogin) {
                        AppFunctions.returnAfterLogin = false;
                        activity.onBackPressed();
                    } else {
                        AppFunctions.dismissDialog();
                        activity.appFunctions.showOnUiThread(obj.getMessage());
                        activity.startOpenerActivity();
                    }
                } else {
                    activity.appFunctions.prefsEditor.putBoolean("pref_login", false).commit();
                    activity.appFunctions.showOnUiThread(activity.getString(R.string.login_storage_error));
                }
            } else {
                try {
                    // Signing out clears the cached Google account, so the next attempt shows the
                    // account chooser again; a failure here is ignored so the error alert still
                    // appears.
                    activity.googleSignInClient.signOut().addOnCompleteListener(activity, new ResultCallbackHandler(this));
                } catch (Exception ignored) {
                }
                // Shows the backend's message, or the generic text when the body was null.
                activity.appFunctions.showColoredAlert(activity.getResources().getColor(R.color.colorPrimaryDark), activity.getString(R.string.error), obj != null ? obj.getMessage() : activity.getString(R.string.something_wrong_error_msg));
            }
        } catch (Exception e) {
            activity.appFunctions.showHtmlAlert(activity.getResources().getString(2132017562));
        }
        // Runs after every branch, including success branches that already dismissed the dialog.
        AppFunctions.dismissDialog();
    }

    @Override
    public void onFailure(Call<LoginRP> call, Throwable t) {
        // Reached when the request never produced an HTTP response, such as a network error.
        AppFunctions.dismissDialog();
        activity.appFunctions.showHtmlAlert(activity.getString(R.string.something_wrong_error_msg));
    }
}
