/*
 * Acts as both completion and failure listener for the Google sign-out task. Either outcome calls
 * startGoogleSignIn on the login activity once: a failed task is left to onFailure.
 */
package com.fennerix.app.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class LoginTaskListener implements OnCompleteListener, OnFailureListener {
    public final LoginActivity activity;

    public LoginTaskListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) this.activity.startGoogleSignIn();
    }

    @Override
    public void onFailure(Exception exc) {
        this.activity.startGoogleSignIn();
    }
}
