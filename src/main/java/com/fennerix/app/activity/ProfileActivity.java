/*
 * Shows the signed-in user's profile, fills it from a profile request to the backend, and handles
 * account actions that can end the session. onCreate looks up every required child view, builds
 * the binding and wires the click listeners, then calls fetchProfile. fetchProfile posts an
 * encoded request carrying the stored profile id and auth token, then copies the name, email,
 * premium flag and password flag into the views and fields. submitProfile sends a request built by
 * the caller, shows a loading dialog until the reply comes, and then either logs out after a
 * delete or stores a new token and refreshes. logout stops both tunnels, clears stored secrets and
 * returns to the login screen in a fresh task.
 */
package com.fennerix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.databinding.ActivityProfileBinding;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.SecureSecrets;
import com.fennerix.app.include.SessionGuard;
import com.fennerix.app.include.ZyroLocale;
import com.fennerix.app.response.LoginRP;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.vless.XrayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Set in onCreate only after every required view is found. The network callbacks write the
     * name and email through it, so they rely on onCreate having finished.
     */
    public ActivityProfileBinding binding;
    /**
     * Created in onCreate. It supplies the profile id, auth token, preferences and dialogs used by
     * every request and by logout, so none of the methods below work before onCreate has run.
     */
    public AppFunctions appFunctions;

    /**
     * Starts true and is replaced by each successful profile fetch. It is true only when the
     * server's hasPassword value is exactly "1".
     */
    public boolean hasPassword = true;
    /**
     * Stays empty until a profile reply arrives. A null email from the server also leaves it
     * empty, while a credential update overwrites it only with a non-empty email.
     */
    public String userEmail = "";

    /**
     * Builds the common request body: the default AppAPI fields serialized by Gson, with the
     * method name, stored profile id and auth token added on top. submitProfile sends whatever
     * object it is given, so a body built here can be passed straight to it.
     */
    public final JsonObject buildRequest(String method) {
        JsonObject jsonObject = new Gson().toJsonTree(new AppAPI()).getAsJsonObject();
        jsonObject.addProperty(AppConstant.METHOD_NAME, method);
        jsonObject.addProperty(AppConstant.USER_ID, appFunctions.getProfileId());
        jsonObject.addProperty("token", appFunctions.getAuthToken());
        return jsonObject;
    }

    public final LinearLayout createFormLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp and 6 dp to pixels so the spacing is the same on every screen density.
        // The bottom padding stays zero.
        int horizontalPadding = dp(20);
        layout.setPadding(horizontalPadding, dp(6), horizontalPadding, 0);
        return layout;
    }

    public final int dp(int value) {
        // Scales by the display density and truncates toward zero. At density 2.75, dp(14) gives
        // 38.5, which becomes 38 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final EditText createInput(String hint, boolean isPassword) {
        EditText input = new EditText(this);
        input.setHint(hint);
        // Password inputs mask their text. Every other input is typed as an email address.
        input.setInputType(isPassword
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setTextColor(getResources().getColor(2131100528));
        input.setHintTextColor(getResources().getColor(2131100529));
        input.setBackgroundResource(2131232470);
        int padding = dp(14);
        input.setPadding(padding, padding, padding, padding);
        return input;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with ZyroLocale before the activity uses it, so resources
        // resolved later come from the wrapped context.
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates without a parent so the root itself can be handed to setContentView. The root
        // must be a ScrollView because it is cast below.
        View view = getLayoutInflater().inflate(R.layout.activity_profile, null, false);
        // missingId always holds the id being checked. When a lookup returns null, the nested
        // checks fall through to the exception, which reports that id's resource name.
        int missingId = 2131361892;
        LinearLayout accountSection = ViewBindings.findChildViewById(view, 2131361892);
        if (accountSection != null) {
            missingId = 2131361920;
            ImageView backButton = ViewBindings.findChildViewById(view, 2131361920);
            if (backButton != null) {
                missingId = 2131362330;
                MaterialTextView firstOption = ViewBindings.findChildViewById(view, 2131362330);
                if (firstOption != null) {
                    missingId = 2131362331;
                    MaterialTextView secondOption = ViewBindings.findChildViewById(view, 2131362331);
                    if (secondOption != null) {
                        missingId = 2131362332;
                        MaterialTextView thirdOption = ViewBindings.findChildViewById(view, 2131362332);
                        if (thirdOption != null) {
                            missingId = 2131362333;
                            MaterialTextView fourthOption = ViewBindings.findChildViewById(view, 2131362333);
                            if (fourthOption != null) {
                                missingId = 2131362334;
                                MaterialTextView accountAction = ViewBindings.findChildViewById(view, 2131362334);
                                if (accountAction != null) {
                                    missingId = 2131362335;
                                    MaterialTextView fifthOption = ViewBindings.findChildViewById(view, 2131362335);
                                    if (fifthOption != null) {
                                        missingId = 2131362336;
                                        MaterialTextView sixthOption = ViewBindings.findChildViewById(view, 2131362336);
                                        if (sixthOption != null) {
                                            missingId = 2131362490;
                                            MaterialTextView emailText = ViewBindings.findChildViewById(view, 2131362490);
                                            if (emailText != null) {
                                                missingId = 2131362498;
                                                MaterialTextView nameText = ViewBindings.findChildViewById(view, 2131362498);
                                                if (nameText != null) {
                                                    missingId = 2131362502;
                                                    // This view must exist but is not kept in the
                                                    // binding.
                                                    if (ViewBindings.findChildViewById(view, 2131362502) != null) {
                                                        // The cast throws ClassCastException if the layout
                                                        // root is not a ScrollView.
                                                        ScrollView root = (ScrollView) view;
                                                        binding = new ActivityProfileBinding(root, accountSection,
                                                                backButton, firstOption, secondOption, thirdOption,
                                                                fourthOption, accountAction, fifthOption, sixthOption,
                                                                emailText, nameText);
                                                        setContentView(root);

                                                        // Lets children draw into the root's padding area
                                                        // instead of being clipped at it.
                                                        binding.rootView.setClipToPadding(false);
                                                        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView,
                                                                new MultiActionListener(3));
                                                        ViewCompat.requestApplyInsets(binding.rootView);
                                                        Window window = getWindow();
                                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        window.setStatusBarColor(Color.TRANSPARENT);

                                                        // appFunctions must exist before the name is read
                                                        // from its preferences and before any listener or
                                                        // fetchProfile uses it.
                                                        appFunctions = new AppFunctions(this, new MultiActionListener(4));
                                                        // Shows the cached name right away, and fetchProfile
                                                        // replaces it if the server returns one. A missing
                                                        // key shows empty text.
                                                        binding.nameText.setText(appFunctions.prefs.getString("userName", ""));

                                                        // The same view acts as logout when account features
                                                        // are enabled and as a My VPNs entry when they are
                                                        // not. In the second case the account section is
                                                        // hidden.
                                                        if (AppConstant.ACCOUNT_FEATURES_ENABLED) {
                                                            binding.accountSection.setVisibility(View.VISIBLE);
                                                            binding.accountAction.setText(R.string.logout);
                                                            binding.accountAction.setOnClickListener(new ProfileActionClickListener(this, 2));
                                                        } else {
                                                            binding.accountSection.setVisibility(View.GONE);
                                                            binding.accountAction.setText(R.string.profile_my_vpns);
                                                            binding.accountAction.setOnClickListener(new ProfileActionClickListener(this, 3)); }
                                                        binding.backButton.setOnClickListener(new ProfileActionClickListener(this, 4));
                                                        binding.secondOption.setOnClickListener(new ProfileActionClickListener(this, 5));
                                                        binding.firstOption.setOnClickListener(new ProfileActionClickListener(this, 6));
                                                        binding.sixthOption.setOnClickListener(new ProfileActionClickListener(this, 7));
                                                        binding.fourthOption.setOnClickListener(new ProfileActionClickListener(this, 8));
                                                        binding.fifthOption.setOnClickListener(new ProfileActionClickListener(this, 0));
                                                        binding.thirdOption.setOnClickListener(new ProfileActionClickListener(this, 1));

                                                        // Runs last, after binding and appFunctions are set,
                                                        // because its callback writes into both.
                                                        fetchProfile();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message names the missing view, so a
        // layout mismatch fails at startup instead of later.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void fetchProfile() {
        // With no stored profile id there is nothing to fetch. The views keep the cached name and
        // an empty email.
        if (appFunctions.getProfileId().isEmpty()) {
            return;
        }
        JsonObject jsonObject = new Gson().toJsonTree(new AppAPI()).getAsJsonObject();
        jsonObject.addProperty(AppConstant.METHOD_NAME, AppConstant.METHOD_PROFILE);
        jsonObject.addProperty(AppConstant.USER_ID, appFunctions.getProfileId());
        jsonObject.addProperty("token", appFunctions.getAuthToken());
        // The body matches the one buildRequest makes, with the profile method. It is encoded by
        // AppAPI.encode before it goes to the login endpoint.
        Call<LoginRP> call = ApiClient.getInstance().getApiService().login(AppAPI.encode(jsonObject.toString()));
        call.enqueue(new Callback<LoginRP>() {
            @Override
            public void onResponse(Call<LoginRP> call, Response<LoginRP> response) {
                LoginRP loginRP = response.body();
                // A reply is applied only if its status equals AppConstant.SUCCESS. A missing
                // body, any other status or a network failure leaves the screen unchanged.
                if (loginRP != null && AppConstant.SUCCESS.equals(loginRP.getStatus())) {
                    if (loginRP.getIsPremium() != null) {
                        String premium = loginRP.getIsPremium();
                        // Premium counts as on for "1" or for "true" in any letter case. So "TRUE"
                        // sets the flag, while "0", "yes" or an empty string clear it. A null
                        // value leaves the stored flag untouched.
                        appFunctions.setBackendPremium("1".equals(premium) || "true".equalsIgnoreCase(premium));
                    }
                    if (loginRP.getName() != null) binding.nameText.setText(loginRP.getName());
                    userEmail = loginRP.getEmail() == null ? "" : loginRP.getEmail();
                    binding.emailText.setText(userEmail);
                    // Any value other than "1", including null, makes hasPassword false.
                    hasPassword = "1".equals(loginRP.getHasPassword());
                }
            }

            // Failures are ignored, so the screen keeps whatever it already shows.
            @Override
            public void onFailure(Call<LoginRP> call, Throwable t) {
            }
        });
    }

    /**
     * Sends a prepared request and handles the reply. On success, isDelete selects logout instead
     * of the refresh path. Both callbacks dismiss the loading dialog before doing anything else.
     */
    public final void submitProfile(JsonObject jsonObject, boolean isDelete) {

        AppFunctions.showLoadingDialog(this);
        Call<LoginRP> call = ApiClient.getInstance().getApiService().login(AppAPI.encode(jsonObject.toString()));
        call.enqueue(new Callback<LoginRP>() {
            @Override
            public void onResponse(Call<LoginRP> call, Response<LoginRP> response) {
                AppFunctions.dismissDialog();
                LoginRP loginRP = response.body();
                try {
                    // requireNonNull turns a missing body into an exception. The catch below then
                    // shows the connection error instead of a server message.
                    appFunctions.showOnUiThread(Objects.requireNonNull(loginRP).getMessage());
                    // On any status other than success, only the server's message is shown.
                    if (AppConstant.SUCCESS.equals(loginRP.getStatus())) {
                        if (isDelete) {
                            logout();
                        } else {
                            // This request returns a fresh auth token that has to be stored
                            if (AppConstant.METHOD_UPDATE_CREDENTIALS.equals(jsonObject.get(AppConstant.METHOD_NAME).getAsString())) {
                                 // The token must be exactly 64 lowercase hexadecimal characters.
                                 // Anything else, including null, is treated as a server error and
                                 // ends the session.
                                 if (loginRP.getToken() != null && loginRP.getToken().matches("[a-f0-9]{64}")) {
                                    // If the new token cannot be stored, logout runs and the
                                    // refresh is skipped.
                                    if (!SecureSecrets.putSecret(appFunctions.activity, "authToken", loginRP.getToken())) {
                                        logout();
                                        return;
                                    }
                                } else {
                                    appFunctions.showHtmlAlert(getString(R.string.server_connect_error_admin_panel));
                                    logout();
                                    return;
                                }
                            }
                            if (loginRP.getEmail() != null && !loginRP.getEmail().isEmpty()) {
                                userEmail = loginRP.getEmail();
                                binding.emailText.setText(userEmail);
                            }
                            // Reads the profile again so the name, premium flag and password flag
                            // reflect the change.
                            fetchProfile();
                        }
                    }
                } catch (Exception e) {
                    appFunctions.showHtmlAlert(getString(R.string.server_connect_error_admin_panel));
                }
            }

            @Override
            public void onFailure(Call<LoginRP> call, Throwable t) {
                AppFunctions.dismissDialog();

                appFunctions.showHtmlAlert(getString(R.string.msg_no_network));
            }
        });
    }

    /**
     * Ends the session in two stages. First the tunnels are shut down inside a try whose errors
     * are ignored. Then the secrets are wiped, and the result of that wipe decides whether the
     * user leaves this screen.
     */
    public final void logout() {
        // Stop OpenVPN and Xray before wiping secrets.
        try {
            OpenVPNService.setDefaultStatus();
            OpenVPNThread.stop();
            // Xray is stopped by sending an action to its own service.
            Intent stopIntent = new Intent(this, XrayVpnService.class);
            stopIntent.setAction("com.fennerix.app.action.XRAY_STOP");
            startService(stopIntent);
            // Clear the session start time
            appFunctions.prefsEditor.putLong("vpnConnectedSince", 0L);
            appFunctions.prefsEditor.commit();
            SessionGuard.cancelWarnings(this);
        } catch (Exception ignored) {
        }

        // Every secret is cleared, even if an earlier one fails
        boolean authTokenCleared = SecureSecrets.putSecret(appFunctions.activity, "authToken", "");
        boolean configCleared = SecureSecrets.putSecret(appFunctions.activity, "lastVpnConfig", "");
        boolean userCleared = SecureSecrets.putSecret(appFunctions.activity, "lastVpnUser", "");
        boolean passCleared = SecureSecrets.putSecret(appFunctions.activity, "lastVpnPass", "");
        boolean vlessUriCleared = SecureSecrets.putSecret(appFunctions.activity, "lastVlessUri", "");
        boolean vlessNameCleared = SecureSecrets.putSecret(appFunctions.activity, "lastVlessName", "");
        // All six writes must succeed. If any returns false, the login flag and preferences are
        // kept, only an alert is shown, and the user stays on this screen.
        boolean ok = authTokenCleared && configCleared && userCleared && passCleared
                && vlessUriCleared && vlessNameCleared;
        if (ok) {
            appFunctions.clearBackendPremium();
            // The preference changes are committed synchronously, before the login screen starts.
            appFunctions.prefsEditor.putBoolean("pref_login", false);
            appFunctions.prefsEditor.remove("profileId");
            appFunctions.prefsEditor.remove("userName");
            appFunctions.prefsEditor.commit();
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so pressing
            // back cannot return to this screen.
            Intent intent = new Intent(this, LoginActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            appFunctions.showHtmlAlert(getString(2132018086));
        }

    }

}
