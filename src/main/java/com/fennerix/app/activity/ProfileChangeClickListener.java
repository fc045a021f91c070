/*
 * Validates the fields of the change-password or change-email dialog and, if they pass, sends a
 * request from the activity's buildRequest through submitProfile with false. The first field
 * is the current password and may be null for accounts without one; the second is the new password
 * in mode 0 or the new address otherwise. On failed validation only an error string is shown and
 * nothing is sent.
 */
package com.fennerix.app.activity;

import android.content.DialogInterface;
import android.util.Patterns;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.fennerix.app.include.AppConstant;

/** Positive button of the profile's change-password (mode 0) and change-email (mode 1) dialogs. */
public final class ProfileChangeClickListener implements DialogInterface.OnClickListener {
    private final ProfileActivity activity;
    /**
     * Current-password field; null when the account has no password and then read as an empty
     * string.
     */
    private final EditText passwordInput;
    private final EditText textInput;
    private final int mode;

    public ProfileChangeClickListener(ProfileActivity activity, EditText passwordInput, EditText textInput, int mode) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.textInput = textInput;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        ProfileActivity a = activity;
        EditText passwordInput = this.passwordInput;
        EditText textInput = this.textInput;
        switch (mode) {
            case 0:
                // change user password; the new one needs at least six characters
                String oldPassword = passwordInput != null ? passwordInput.getText().toString() : "";
                String newPassword = textInput.getText().toString();
                // Counts code points, not chars, and does not trim: "abcd😀" is six chars but five
                // code points, so it is rejected.
                if (newPassword.codePointCount(0, newPassword.length()) < 6) {
                    a.appFunctions.showOnUiThread(a.getString(2132017487));
                } else {
                    JsonObject postMail = a.buildRequest(AppConstant.PASSWORD_UPDATE);
                    postMail.addProperty("old_password", oldPassword);
                    postMail.addProperty("new_password", newPassword);
                    a.submitProfile(postMail, false);
                }
                break;
            default:
                // change user email: password plus a valid new address
                String password = passwordInput != null ? passwordInput.getText().toString() : "";
                String email = textInput.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    a.appFunctions.showOnUiThread(a.getString(2132017485));
                } else {
                    JsonObject postEmailConfirm = a.buildRequest(AppConstant.EMAIL_UPDATE);
                    // The password is sent as typed, untrimmed, unlike the address.
                    postEmailConfirm.addProperty("password", password);
                    postEmailConfirm.addProperty("email", email);
                    a.submitProfile(postEmailConfirm, false);
                }
        }
    }
}
