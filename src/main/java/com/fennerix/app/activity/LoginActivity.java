/*
 * Signs the user in with Google and registers the session with the backend. onCreate sets up an
 * edge-to-edge window and creates the AppFunctions helper. It also opens the install referrer
 * connection, whose listener fills referrerMedium, and configures Google Sign-In to return an ID
 * token. startGoogleSignIn launches the account chooser, and onActivityResult reads the token and
 * profile and passes them to loginWithGoogle, which posts a JSON request answered in
 * GoogleLoginCallback. On success the login flag, profile id and name go to shared preferences, the
 * token goes to SecureSecrets and the premium flag is set, before moving to OpenerActivity.
 * onStart goes there directly when a login already exists.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.databinding.ActivityLoginBinding;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.SecureSecrets;
import com.fennerix.app.include.ZyroLocale;
import com.fennerix.app.response.LoginRP;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.rest.ApiInterface;

import retrofit2.Call;

public class LoginActivity extends AppCompatActivity {

    public AppFunctions appFunctions;
    public ActivityLoginBinding binding;
    /**
     * Stays empty until the referrer listener sets it, so a sign-in that finishes first sends an
     * empty refBy; a referrer without utm_medium sets it to null.
     */
    public String referrerMedium = "";
    public InstallReferrerClient installReferrerClient;
    public GoogleSignInClient googleSignInClient;

    /**
     * Links the launch in startGoogleSignIn to the branch in onActivityResult; results with any
     * other code only reach super.
     */
    private static final int RC_GOOGLE_SIGN_IN = 7;
    public boolean signUpMode = false;

    public static final int initialValue = 0;

    /**
     * Wrapping newBase before super means every resource the activity loads later, including the
     * getString calls below, resolves in the saved locale.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        // Apply the saved locale BEFORE the activity creates its window.
        Context context = ZyroLocale.applySavedLocale(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Stable fullscreen layout lets content extend under the status bar; with the bar
        // background flag and colour 0 (fully transparent ARGB) the layout shows through it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Window window = getWindow();
        // let the window draw the system bar backgrounds:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the colour
        window.setStatusBarColor(0);
        // Every later method and callback reaches preferences, dialogs and messages through this
        // helper, and onStart, which runs after onCreate, calls isLoggedIn on it.
        appFunctions = new AppFunctions(this, new MultiActionListener(0));

        // Initialize Play Install Referrer API,  if play referrer then get referrer medium else empty
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();

        // Configure Google Sign-In to request the ID token for backend auth
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // Requesting the ID token with the server client id is what makes getIdToken non-null in
        // onActivityResult; without it every sign-in ends in the generic error.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        binding.linkText.setOnClickListener(new LoginClickListener(this, 5));
        binding.buttonText.setOnClickListener(new LoginClickListener(this, 1));
        binding.inputText.setOnClickListener(new LoginClickListener(this, 2));
        binding.optionText.setOnClickListener(new LoginClickListener(this, 3));
        binding.buttonLayout.setOnClickListener(new LoginClickListener(this, initialValue));
        binding.footerText.setOnClickListener(new LoginClickListener(this, 4));
        // The connection is asynchronous, and ReferrerMediumListener receives the setup result
        // and fills referrerMedium later.
        installReferrerClient.startConnection(new ReferrerMediumListener(this));
    }

    // Start Google Sign-In
    public final void startGoogleSignIn() {
        try {
            // Launch failures are caught so the user sees the generic message instead of a crash.
            startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
        } catch (Exception e) {
            appFunctions.showOnUiThread(getString(R.string.something_wrong_error_msg));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInAccount account;
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult rethrows a failed sign-in as ApiException, so its status code reaches
                // the catch below.
                account = task.getResult(ApiException.class);
                if (account != null) {
                    String idToken = account.getIdToken();
                    // Uses the display name when it is non-blank, otherwise a non-blank given
                    // name, otherwise "User"; for example, a display name of "  " with a null
                    // given name gives "User".
                    String name = (account.getDisplayName() != null && !account.getDisplayName().trim().isEmpty()) ? account.getDisplayName() : (account.getGivenName() != null && !account.getGivenName().trim().isEmpty() ? account.getGivenName() : "User");
                    String email = account.getEmail() != null ? account.getEmail() : "";
                    // A missing email or photo becomes an empty string, so the request always
                    // carries string values for them.
                    String picture = account.getPhotoUrl() != null ? account.getPhotoUrl().toString().trim() : "";
                    // Without a usable token no request is sent, because the backend authenticates
                    // by it.
                    if (idToken != null && !idToken.trim().isEmpty()) {
                        loginWithGoogle(idToken, name, email, picture, referrerMedium);
                    } else {
                        appFunctions.showOnUiThread(getString(R.string.something_wrong_error_msg));
                    }
                } else {
                    appFunctions.showOnUiThread(getString(R.string.something_wrong_error_msg));
                }
            } catch (ApiException e) {
                // The status code picks the message: 12501 shows nothing, 10 and 12500 show setup
                // hints, a network error shows the network string, and any other code gets the
                // generic text with the code appended, such as " (code 8)".
                int code = e.getStatusCode();
                if (code == 12501) {
                    // User explicitly cancelled from the account chooser. Do NOT show an
                    // error — the user intentionally backed out.
                } else if (code == 10) {
                    appFunctions.showOnUiThread(
                            "Google sign-in error (10): Keystore SHA-1 mismatch in Google Cloud/Firebase.");
                } else if (code == 12500) {
                    appFunctions.showOnUiThread(
                            "Google sign-in error (12500): Check OAuth Consent Screen in Google Cloud Console.");
                } else if (code == CommonStatusCodes.NETWORK_ERROR) {
                    appFunctions.showOnUiThread(getString(R.string.network_failed_error_msg));
                } else {
                    appFunctions.showOnUiThread(getString(R.string.something_wrong_error_msg) + " (code " + code + ")");
                }
            }
        }
    }

    // API call to authenticate a Google user with the backend
    public final void loginWithGoogle(String idToken, String name, String email, String picture, String refBy) {
        // Opens the loading dialog that the response callbacks close with
        // AppFunctions.dismissDialog.
        appFunctions.showLoadingDialog(LoginActivity.this);

        Gson gson = new Gson();
        // The request starts as the Gson tree of a fresh AppAPI, so its fields are sent too;
        // addProperty replaces any AppAPI field that has the same name.
        JsonObject json = (JsonObject) gson.toJsonTree(new AppAPI());
        json.addProperty(AppConstant.ACTION_KEY, AppConstant.ACTION_GOOGLE_LOGIN);
        json.addProperty("image", picture);
        json.addProperty("id_token", idToken);
        json.addProperty("name", name);
        json.addProperty("email", email);
        json.addProperty("refBy", refBy);
        json.addProperty("device", appFunctions.getAndroidId());
        // Maker and model joined by a space, for example "Acme" and "X1" give "Acme X1".
        json.addProperty("device_name", Build.MANUFACTURER + " " + Build.MODEL);
        json.addProperty("platform", "android");
        json.addProperty("app_version", "1.0.10");

        ApiInterface apiService = ApiClient.getInstance().getApiService();
        // The JSON string is wrapped by AppAPI.encode, and enqueue runs the call
        // asynchronously, delivering its result to GoogleLoginCallback.
        Call<LoginRP> call = apiService.login(AppAPI.encode(json.toString()));
        call.enqueue(new GoogleLoginCallback(this));
    }

    // Shared success handling for a backend login response
    public static void handleLoginResponse(LoginActivity context, LoginRP obj) {
        // The premium state is cleared first, so a failure before applyLoginStatus cannot leave a
        // premium flag from an earlier session.
        context.appFunctions.clearBackendPremium();

        context.appFunctions.prefsEditor.putBoolean("pref_login", true);
        context.appFunctions.prefsEditor.putString("profileId", obj.getUserId());
        context.appFunctions.prefsEditor.putString("userName", obj.getName());
        // commit is synchronous and returns whether the write reached storage, and that result
        // decides below whether the login counts.
        final boolean commitSuccess = context.appFunctions.prefsEditor.commit();
        final boolean secureSaved = SecureSecrets.putSecret(context.appFunctions.activity, "authToken", obj.getToken());
        context.applyLoginStatus(obj);

        // Both the preferences and the secure token must be saved; otherwise pref_login is written
        // back to false, while profileId and userName stay stored.
        if (commitSuccess && secureSaved) {
            // When the static flag is set, it is cleared so it acts only once, and the user is
            // sent back instead of to OpenerActivity.
            if (AppFunctions.returnAfterLogin) {
                AppFunctions.returnAfterLogin = false;
                AppFunctions.dismissDialog();
                context.onBackPressed();
            } else {
                AppFunctions.dismissDialog();
                context.appFunctions.showOnUiThread(obj.getMessage());
                context.startOpenerActivity();
            }
        } else {
            AppFunctions.dismissDialog();
            context.appFunctions.prefsEditor.putBoolean("pref_login", false).commit();
            context.appFunctions.showOnUiThread(context.getString(R.string.login_storage_error));
        }
    }

    // Records whether the backend reports the user as premium.
    public final void applyLoginStatus(LoginRP obj) {
        // A null response or a missing field counts as not premium.
        if (obj == null || obj.getIsPremium() == null) {
            appFunctions.setBackendPremium(false);
            return;
        }
        final String value = obj.getIsPremium();
        // Only "1" or "true" in any case counts as premium; for example "TRUE" gives true, while
        // "0" or "yes" give false.
        appFunctions.setBackendPremium("1".equals(value) || "true".equalsIgnoreCase(value));
    }

    @Override
    public final void onStart() {
        // A stored login skips this screen entirely.
        if (appFunctions.isLoggedIn())
            startOpenerActivity();
        super.onStart();
    }

    public final void startOpenerActivity() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the login
        // screen, and finish ends this instance.
        startActivity(new Intent(LoginActivity.this, OpenerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
