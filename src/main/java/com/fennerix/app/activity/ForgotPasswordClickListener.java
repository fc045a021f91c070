/*
 * Handles the password reset screen's clicks by a fixed action: 0 is submit, 1 sends the reset
 * email again, and any other value closes the screen. Submit works in two stages. Until the
 * activity's emailSent flag is true, it only calls sendResetEmail. After that it checks the code
 * and new password and posts a reset request whose response is passed to ForgotPasswordActivity.ResetPasswordCallback.
 */
package com.fennerix.app.activity;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.rest.ApiClient;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final int action;
    public final ForgotPasswordActivity activity;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ForgotPasswordActivity forgotPasswordActivity = this.activity;
        switch (action) {
            case 0:
                String email = forgotPasswordActivity.binding.emailInput.getText().toString().trim();
                String code = forgotPasswordActivity.binding.codeInput.getText().toString().trim();
                // The email and code are trimmed but the password is not, so spaces count toward
                // its six-character minimum.
                String password = forgotPasswordActivity.binding.passwordInput.getText().toString();
                if (!forgotPasswordActivity.emailSent) {
                    forgotPasswordActivity.sendResetEmail();
                    return;
                } else if (code.length() < 6) {
                    forgotPasswordActivity.binding.codeInput.setError(forgotPasswordActivity.getString(2132017484));
                    forgotPasswordActivity.binding.codeInput.requestFocus();
                    return;
                } else if (password.length() < 6) {
                    forgotPasswordActivity.binding.passwordInput.setError(forgotPasswordActivity.getString(2132017487));
                    forgotPasswordActivity.binding.passwordInput.requestFocus();
                    return;
                } else {
                    AppFunctions.showLoadingDialog(forgotPasswordActivity);
                    JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new AppAPI());
                    // The request goes through the interface's login call; only the method key set
                    // to METHOD_RESET_PASSWORD separates it from a sign-in.
                    jsonObject.addProperty(AppConstant.KEY_METHOD, AppConstant.METHOD_RESET_PASSWORD);
                    jsonObject.addProperty("email", email);
                    jsonObject.addProperty("code", code);
                    jsonObject.addProperty("password", password);
                    ApiClient.getInstance().getApiService().login(AppAPI.encode(jsonObject.toString())).enqueue(new ForgotPasswordActivity.ResetPasswordCallback(forgotPasswordActivity));
                    return;
                }
            case 1:
                // Resending skips the emailSent check, so it works both before and after the first
                // email.
                forgotPasswordActivity.sendResetEmail();
                return;
            default:
                forgotPasswordActivity.finish();
                return;
        }
    }

    public ForgotPasswordClickListener(ForgotPasswordActivity forgotPasswordActivity, int action) {
        this.action = action;
        this.activity = forgotPasswordActivity;
    }
}
