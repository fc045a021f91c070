/*
 * Drives the login screen's buttons by a fixed action. Action 0 submits an email login or
 * registration, 1 signs out of Google and then starts Google sign-in, and 2 continues to
 * MainActivity without an account. Action 3 opens the privacy screen, 4 toggles between the login
 * and sign-up layouts, and any other value opens password recovery. The activity's signUpMode
 * flag holds the mode shared by submit and toggle: when it is true, submit registers. Actions 0 to
 * 2 first require the terms checkbox.
 */
package com.fennerix.app.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.rest.ApiClient;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        LoginActivity loginActivity = this.activity;
        switch (action) {
            case 0:
                // When the terms box is unchecked, no field is validated and only a message is
                // shown.
                if (loginActivity.binding.termsCheck.isChecked()) {
                    String email = loginActivity.binding.emailInput.getText().toString().trim();
                    String password = loginActivity.binding.passwordInput.getText().toString();
                    String name = loginActivity.binding.nameInput.getText().toString().trim();
                    // An empty or badly formed email skips this block and reaches the email error
                    // below, so the later checks run only for a valid address.
                    if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        // Checks run email, then password length, then name in sign-up mode,
                        // stopping at the first failure and focusing that field. A valid email
                        // with the password "abc" flags only the password.
                        if (password.length() < 6) {
                            loginActivity.binding.passwordInput.setError(loginActivity.getString(2132017487));
                            loginActivity.binding.passwordInput.requestFocus();
                            return;
                        } else if (loginActivity.signUpMode && name.isEmpty()) {
                            loginActivity.binding.nameInput.setError(loginActivity.getString(2132017486));
                            loginActivity.binding.nameInput.requestFocus();
                            return;
                        } else {
                            AppFunctions.showLoadingDialog(loginActivity);
                            JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new AppAPI());
                            // signUpMode chooses METHOD_REGISTER over METHOD_LOGIN, so one
                            // request shape serves both modes.
                            jsonObject.addProperty(AppConstant.KEY_METHOD, loginActivity.signUpMode ? AppConstant.METHOD_REGISTER : AppConstant.METHOD_LOGIN);
                            jsonObject.addProperty("email", email);
                            jsonObject.addProperty("password", password);
                            jsonObject.addProperty("device", loginActivity.appFunctions.getAndroidId());
                            // The device name is the manufacturer and model joined by a single
                            // space.
                            jsonObject.addProperty("device_name", Build.MANUFACTURER + " " + Build.MODEL);
                            jsonObject.addProperty("platform", "android");
                            jsonObject.addProperty("app_version", "1.0.10");
                            // Name and referrer are sent only when registering; a login request
                            // carries neither.
                            if (loginActivity.signUpMode) {
                                jsonObject.addProperty("name", name);
                                jsonObject.addProperty("refBy", loginActivity.referrerMedium);
                            }
                            ApiClient.getInstance().getApiService().login(AppAPI.encode(jsonObject.toString())).enqueue(new EmailLoginCallback(loginActivity));
                            return;
                        }
                    }
                    loginActivity.binding.emailInput.setError(loginActivity.getString(2132017485));
                    loginActivity.binding.emailInput.requestFocus();
                    return;
                }
                loginActivity.appFunctions.showOnUiThread(loginActivity.getString(2132017931));
                return;
            case 1:
                if (loginActivity.binding.termsCheck.isChecked()) {
                    try {
                        // Sign-in starts from the completion listener on success and from the
                        // failure listener otherwise, so it runs once however the sign-out ends. If
                        // the call itself throws, sign-in is started directly.
                        loginActivity.googleSignInClient.signOut().addOnCompleteListener(loginActivity, new LoginTaskListener(loginActivity)).addOnFailureListener(loginActivity, new LoginTaskListener(loginActivity));
                        return;
                    } catch (Exception e) {
                        loginActivity.startGoogleSignIn();
                        return;
                    }
                } else {
                    loginActivity.appFunctions.showOnUiThread(loginActivity.getString(2132017931));
                    return;
                }
            case 2:
                if (loginActivity.binding.termsCheck.isChecked()) {
                    // Continuing without an account first clears the backend premium state, then
                    // starts MainActivity in a fresh task and finishes this screen.
                    loginActivity.appFunctions.clearBackendPremium();
                    loginActivity.startActivity(new Intent(loginActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    loginActivity.finish();
                    return;
                }
                loginActivity.appFunctions.showOnUiThread(loginActivity.getString(2132017931));
                return;
            case 3:
                loginActivity.startActivity(new Intent(loginActivity, PrivacyActivity.class));
                return;
            case 4:
                // Flips the mode. Afterwards true shows the name field, hides the login-only views
                // and gives each label its sign-up string; false does the reverse.
                boolean signUpMode = !loginActivity.signUpMode;
                loginActivity.signUpMode = signUpMode;
                loginActivity.binding.nameLayout.setVisibility(signUpMode ? View.VISIBLE : View.GONE);
                loginActivity.binding.loginOnlyLayout.setVisibility(!loginActivity.signUpMode ? View.VISIBLE : View.GONE);
                loginActivity.binding.titleText.setText(loginActivity.getString(loginActivity.signUpMode ? 2132018151 : 2132017676));
                loginActivity.binding.submitButton.setText(loginActivity.getString(loginActivity.signUpMode ? 2132017405 : 2132018150));
                loginActivity.binding.switchModeText.setText(loginActivity.getString(loginActivity.signUpMode ? 2132017570 : 2132017822));
                loginActivity.binding.socialLabel.setText(loginActivity.getString(loginActivity.signUpMode ? 2132018319 : 2132018318));
                return;
            default:
                loginActivity.startActivity(new Intent(loginActivity, ForgotPasswordActivity.class));
                return;
        }
    }

    public LoginClickListener(LoginActivity loginActivity, int action) {
        this.action = action;
        this.activity = loginActivity;
    }
}
