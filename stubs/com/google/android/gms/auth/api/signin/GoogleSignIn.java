// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In).
//
// The account chooser is the host's part. getClient(...).getSignInIntent() returns an Intent with
// action ACTION_CHOOSE_ACCOUNT ("com.google.android.gms.auth.GOOGLE_SIGN_IN"); whoever drives the
// app answers it (e.g. as the activity result) with an Intent carrying the chosen account in
// these String extras:
//   "email"        the account's e-mail address          -> GoogleSignInAccount.getEmail()
//   "display_name" the full name                         -> getDisplayName()
//   "given_name"   the first name (optional)             -> getGivenName()
//   "id_token"     the ID token for the app's backend    -> getIdToken()
//   "id"           the account's stable id                -> getId()
//   "photo_url"    a picture URL (optional)              -> getPhotoUrl()
// getSignedInAccountFromIntent(data) reads them from there. When the result carries no account
// (no Intent, or neither "id" nor "email"), the task fails with ApiException(12501), the status
// Google Sign-In uses for a cancelled chooser.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_GIVEN_NAME = "given_name";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PHOTO_URL = "photo_url";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || (data.getStringExtra(EXTRA_ID) == null && data.getStringExtra(EXTRA_EMAIL) == null)) {
            return Tasks.forException(new ApiException(12501));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_PHOTO_URL)));
    }
}
