/*
 * Lets a user request a password-reset email and then enter a code and a new password. onCreate
 * builds the binding, pre-fills the email from the launching intent, and routes three buttons
 * through ForgotPasswordClickListener with modes 1, 0 and 2. sendResetEmail validates the address
 * and posts an encoded forgot-password request. On server success it reveals the reset section and
 * turns the send button into a resend button. ResetPasswordCallback handles a LoginRP answer and
 * closes the screen when the server reports success.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.databinding.ActivityForgotPasswordBinding;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ZyroLocale;
import com.fennerix.app.response.LoginRP;
import com.fennerix.app.rest.ApiClient;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    public ActivityForgotPasswordBinding binding;
    public AppFunctions functions;
    /**
     * Becomes true only after the server accepts a reset request; nothing in this class sets it
     * back.
     */
    public boolean emailSent = false;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is also the content view, so the binding holds the views actually
        // shown.
        View root = getLayoutInflater().inflate(2131558430, null, false);
        binding = bindViews(root);
        setContentView(root);

        Window window = getWindow();
        // Lets the window draw its own system bar background, which the transparent status bar
        // colour below needs.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        functions = new AppFunctions(this, new androidx.work.impl.model.InertClickListener(29));

        // Pre-fill the email passed in the intent, if any
        String prefillEmail = getIntent().getStringExtra("email");
        if (prefillEmail != null && !prefillEmail.isEmpty()) {
            binding.emailInput.setText(prefillEmail);
        }

        // The send, secondary and confirm buttons share one listener class, selected by the mode
        // number.
        binding.sendButton.setOnClickListener(new ForgotPasswordClickListener(ForgotPasswordActivity.this, 1));
        binding.secondaryButton.setOnClickListener(new ForgotPasswordClickListener(ForgotPasswordActivity.this, 0));
        binding.confirmButton.setOnClickListener(new ForgotPasswordClickListener(ForgotPasswordActivity.this, 2));
    }

    // Looks up the layout's views and fails on the first one that is missing.
    private static ActivityForgotPasswordBinding bindViews(View root) {
        LinearLayout resetLayout = ViewBindings.findChildViewById(root, 2131361912);
        if (resetLayout == null) throw missingView(root, 2131361912);
        MaterialTextView secondaryButton = ViewBindings.findChildViewById(root, 2131361930);
        if (secondaryButton == null) throw missingView(root, 2131361930);
        MaterialTextView sendButton = ViewBindings.findChildViewById(root, 2131361932);
        if (sendButton == null) throw missingView(root, 2131361932);
        EditText codeInput = ViewBindings.findChildViewById(root, 2131362065);
        if (codeInput == null) throw missingView(root, 2131362065);
        EditText emailInput = ViewBindings.findChildViewById(root, 2131362066);
        if (emailInput == null) throw missingView(root, 2131362066);
        EditText passwordInput = ViewBindings.findChildViewById(root, 2131362069);
        if (passwordInput == null) throw missingView(root, 2131362069);
        MaterialTextView confirmButton = ViewBindings.findChildViewById(root, 2131362481);
        if (confirmButton == null) throw missingView(root, 2131362481);
        // This view is only required to exist and is not kept in the binding.
        if (ViewBindings.findChildViewById(root, 2131362492) == null) throw missingView(root, 2131362492);
        // The root is cast to ScrollView and becomes the binding's root.
        return new ActivityForgotPasswordBinding((ScrollView) root, resetLayout, secondaryButton, sendButton,
                codeInput, emailInput, passwordInput, confirmButton);
    }

    private static NullPointerException missingView(View root, int id) {
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void sendResetEmail() {
        String email = binding.emailInput.getText().toString().trim();
        // Blank input, or anything the platform email pattern rejects, marks the field with an
        // error and stops before any network call.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.setError(getString(2132017485));
            binding.emailInput.requestFocus();
            return;
        }

        // The loading dialog is dismissed in both callback paths.
        AppFunctions.showLoadingDialog(ForgotPasswordActivity.this);

        AppAPI objAPI = new AppAPI();
        // AppAPI is serialized to a JSON tree as the base request, the method name and email are
        // added, and the whole string goes through AppAPI.encode before sending.
        JsonObject jsonObjectRequest = (JsonObject) new Gson().toJsonTree(objAPI);
        jsonObjectRequest.addProperty(AppConstant.API_METHOD, AppConstant.FORGOT_PASSWORD_METHOD);
        jsonObjectRequest.addProperty("email", email);

        Call<LoginRP> call = ApiClient.getInstance().getApiService().login(AppAPI.encode(jsonObjectRequest.toString()));
        // enqueue runs asynchronously; Retrofit on Android delivers callbacks on the main thread,
        // which the view changes below rely on.
        call.enqueue(new Callback<LoginRP>() {
            @Override
            public void onResponse(@NonNull Call<LoginRP> call, @NonNull Response<LoginRP> response) {
                AppFunctions.dismissDialog();
                try {
                    LoginRP loginRP = response.body();
                    // A missing body throws here and lands in the catch, which shows the generic
                    // error alert instead of a server message.
                    Objects.requireNonNull(loginRP);
                    functions.showOnUiThread(loginRP.getMessage());

                    // The server message is shown whatever the status; only a success status
                    // reveals the code and password section.
                    if (loginRP.getStatus().equals(AppConstant.STATUS_SUCCESS)) {
                        emailSent = true;
                        binding.resetLayout.setVisibility(View.VISIBLE);
                        binding.sendButton.setText(getString(R.string.resend_reset_email));
                        binding.codeInput.requestFocus();
                    }
                } catch (Exception e) {
                    functions.showHtmlAlert(getString(2132017504));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginRP> call, @NonNull Throwable t) {
                AppFunctions.dismissDialog();
                // Network or conversion failures show a different alert from the one for a
                // malformed answer.
                functions.showHtmlAlert(getString(2132017563));
            }
        });
    }

    /** Closes the screen once the server reports success. */
    static class ResetPasswordCallback implements Callback<LoginRP> {
        /**
         * Held to reach the activity's AppFunctions and to finish the activity.
         */
        public final ForgotPasswordActivity activity;

        public ResetPasswordCallback(ForgotPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onFailure(@NonNull Call<LoginRP> call, @NonNull Throwable t) {
            AppFunctions.dismissDialog();
            activity.functions.showHtmlAlert(activity.getString(2132017563));
        }

        @Override
        public final void onResponse(@NonNull Call<LoginRP> call, @NonNull Response<LoginRP> response) {
            AppFunctions.dismissDialog();
            try {
                LoginRP loginRP = response.body();
                AppFunctions functions = activity.functions;
                Objects.requireNonNull(loginRP);
                functions.showOnUiThread(loginRP.getMessage());
                // Only a success status closes the screen; otherwise it stays open with the
                // server's message shown.
                if (loginRP.getStatus().equals(AppConstant.STATUS_SUCCESS)) {
                    activity.finish();
                }
            } catch (Exception e) {
                // A missing body or unreadable status ends here, with the same alert the send path
                // uses.
                activity.functions.showHtmlAlert(activity.getString(2132017504));
            }
        }
    }
}
