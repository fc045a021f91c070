// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient: hands out the account
// chooser Intent (see GoogleSignIn for what the host returns) and signs out at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_CHOOSE_ACCOUNT);
        if (options.serverClientId != null) intent.putExtra("server_client_id", options.serverClientId);
        return intent;
    }

    /** Nothing is remembered between sign-ins, so signing out only completes. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
