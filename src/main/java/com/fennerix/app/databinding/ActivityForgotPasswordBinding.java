/*
 * Views of the password-reset screen (layout activity_forgot_password), built by
 * ForgotPasswordActivity from its ScrollView root.
 */
package com.fennerix.app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.textview.MaterialTextView;

/**
 * Keeps references to the eight views of the password-reset screen, from the scrolling root down
 * to the email, code and password inputs and the buttons that act on them. The constructor copies
 * each argument into the field of the same name. getRoot() returns the ScrollView, the outermost
 * view of the screen.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final LinearLayout resetLayout;

    @NonNull
    public final MaterialTextView secondaryButton;

    @NonNull
    public final MaterialTextView sendButton;

    @NonNull
    public final EditText codeInput;

    @NonNull
    public final EditText emailInput;

    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final MaterialTextView confirmButton;

    public ActivityForgotPasswordBinding(
            @NonNull ScrollView rootView,
            @NonNull LinearLayout resetLayout,
            @NonNull MaterialTextView secondaryButton,
            @NonNull MaterialTextView sendButton,
            @NonNull EditText codeInput,
            @NonNull EditText emailInput,
            @NonNull EditText passwordInput,
            @NonNull MaterialTextView confirmButton) {
        this.rootView = rootView;
        this.resetLayout = resetLayout;
        this.secondaryButton = secondaryButton;
        this.sendButton = sendButton;
        this.codeInput = codeInput;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.confirmButton = confirmButton;
    }

    /**
     * Returns the same ScrollView that the public rootView field exposes.
     */
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
