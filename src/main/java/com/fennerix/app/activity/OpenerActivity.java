/*
 * Splash screen. It checks the layout, marks the first launch, requests ad consent and posts the
 * main configuration request with the profile id and auth token. A response with the on status is
 * cached as JSON in preferences, applied to the ads policy and then routed. Any other status, a
 * thrown exception or a network failure goes through loadCachedConfig, which restores the cached
 * copy or a minimal default. routeToNextScreen reads the static AppConstant.mainRP, so it runs
 * only after one of these paths has set it; it either shows the update dialog or forwards to
 * intro, login or the next screen.
 */
package com.fennerix.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.InAppPacks;
import com.fennerix.app.include.ZyroLocale;
import com.fennerix.app.response.MainRP;
import com.fennerix.app.rest.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenerActivity extends AppCompatActivity implements InAppPacks.BillingResultHandler, InAppPacks.ProductDetailsListener {

    public AppFunctions appFunctions;

    /** Applies the saved UI language to the base context. */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ZyroLocale.applySavedLocale(newBase));
    }

    @Override
    public final void onProductDetails(ArrayList productDetails) {
    }

    @Override
    public final void onResult(String msg) {
        if (msg.equalsIgnoreCase(AppConstant.billingResultMsg)) {
            throw new NullPointerException();
        }
        // Premium is true if either a stored entitlement or an active Play subscription is found,
        // and it is recomputed on every result.
        AppConstant.isPremium = appFunctions.hasEntitlement() || appFunctions.isPlaySubscriptionActive();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(R.layout.activity_opener, null, false);
        // missingId stays 0 only when all three views exist; otherwise it holds the first missing
        // one, checked in the order animationView, ivLogo, tvVersion.
        int missingId = 0;
        if (ViewBindings.findChildViewById(view, R.id.animationView) == null) missingId = R.id.animationView;
        else if (ViewBindings.findChildViewById(view, R.id.ivLogo) == null) missingId = R.id.ivLogo;
        else if (ViewBindings.findChildViewById(view, R.id.tvVersion) == null) missingId = R.id.tvVersion;
        if (missingId != 0) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        ConstraintLayout clView = (ConstraintLayout) view;
        setContentView(clView);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);

        appFunctions = new AppFunctions(this);

        // On the first launch, login is forced off and firstTime is set. commit writes
        // synchronously, so both values are stored before the code continues.
        if (!appFunctions.prefs.getBoolean("firstTime", false)) {
            SharedPreferences.Editor editor = appFunctions.prefsEditor;
            editor.putBoolean("pref_login", false);
            editor.putBoolean("firstTime", true);
            editor.commit();
        }

        com.fennerix.app.include.AdsConsentGate.requestConsent(this, null);

        String pid = appFunctions.getProfileId();

        AppAPI appAPI = new AppAPI();
        // The request starts as the JSON tree of a new AppAPI's fields, then gets the method name,
        // version code 16, profile id and auth token. The whole string is passed through
        // AppAPI.encode and sent as one value.
        JsonObject paramObject = (JsonObject) new Gson().toJsonTree(appAPI);
        paramObject.addProperty(AppConstant.methodKey, AppConstant.mainMethod);
        paramObject.addProperty("app_version_code", Integer.valueOf(16));
        paramObject.addProperty(AppConstant.userIdKey, pid);
        paramObject.addProperty("token", appFunctions.getAuthToken());

        String data = AppAPI.encode(paramObject.toString());
        Call<MainRP> jsonCall = ApiClient.getInstance().getApiService().getMain(data);
        jsonCall.enqueue(new Callback<MainRP>() {
            @Override
            public void onResponse(Call<MainRP> call, Response<MainRP> response) {
                try {
                    // mainRP is replaced before the status check; a rejected response is
                    // cleared again before loadCachedConfig runs.
                    AppConstant.mainRP = response.body();
                    if (AppConstant.mainRP != null && AppConstant.statusOn.equals(AppConstant.mainRP.getStatus())) {
                        // Only responses with the on status are written here, so the stored copy
                        // is the last accepted config.
                        appFunctions.prefsEditor.putString("cachedMainRP", new com.google.gson.Gson().toJson(AppConstant.mainRP)).apply();
                        com.fennerix.app.include.RemoteAdsPolicy.apply(AppConstant.mainRP);
                        // Only touch the remote timer flag when the response carries it.
                        if (AppConstant.mainRP.hasValidAdsFlag()) {
                            com.fennerix.app.include.SessionGuard.setRemoteTimerEnabled(OpenerActivity.this,
                                                                                        AppConstant.mainRP.isAdsEnabled());
                        }
                        routeToNextScreen();
                    } else {
                        AppConstant.mainRP = null;
                        loadCachedConfig(OpenerActivity.this);
                    }
                } catch (Exception e) {
                    loadCachedConfig(OpenerActivity.this);
                }
            }

            @Override
            public void onFailure(Call<MainRP> call, Throwable t) {
                loadCachedConfig(OpenerActivity.this);
            }
        });
    }

    /**
     * Static helper that takes the activity, so both Retrofit callbacks can call it. Parse errors
     * are swallowed and the next fallback is tried.
     */
    public static void loadCachedConfig(OpenerActivity activity) {
        String cached = activity.appFunctions.prefs.getString("cachedMainRP", "");
        // An empty string means nothing was ever cached, so parsing is skipped.
        if (!cached.isEmpty()) {
            try {
                AppConstant.mainRP = new Gson().fromJson(cached, MainRP.class);
            } catch (Exception ignored) {
            }
        }
        // The built-in default is used only while mainRP is null, so a non-null object left by an
        // earlier step is kept as is. The default sets the update status off, so no update dialog
        // follows.
        if (AppConstant.mainRP == null) {
            try {
                AppConstant.mainRP = new Gson().fromJson("{\"status\":\"1\",\"app_update_status\":\"0\",\"cancel_update_status\":\"0\"}", MainRP.class);
            } catch (Exception ignored) {
            }
        }
        activity.routeToNextScreen();
    }

    public final void routeToNextScreen() {
        // The dialog appears only when the update status is on and the server's version is above
        // 16; for example 17 shows it, while 16 or lower goes straight to routing.
        if (AppConstant.mainRP.getAppUpdateStatus().equals(AppConstant.statusOn) && AppConstant.mainRP.getAppNewVersion() > 16) {

            String appUpdateDesc = AppConstant.mainRP.getAppUpdateDesc();
            String appUpdateUrl = AppConstant.mainRP.getAppRedirectUrl();
            String cancelUpdate = AppConstant.mainRP.getCancelUpdateStatus();

            Dialog dialog = new Dialog(OpenerActivity.this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_app_update);
            // Not cancelable, so when the cancel button is hidden the update button is the only
            // way out.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            MaterialTextView tvDialogDesc = dialog.findViewById(R.id.tvAlertDesc);
            MaterialButton bUpdate = dialog.findViewById(R.id.bYes);
            MaterialButton bCancel = dialog.findViewById(R.id.bNo);

            // The cancel button is shown only when the server's cancel status is on, letting the
            // user skip the update.
            if (cancelUpdate.equals(AppConstant.statusOn))
                bCancel.setVisibility(View.VISIBLE);
            else
                bCancel.setVisibility(View.GONE);

            tvDialogDesc.setText(appUpdateDesc);
            bUpdate.setOnClickListener(new OpenerClickListener(this, appUpdateUrl, 0));
            bCancel.setOnClickListener(new OpenerClickListener(this, dialog, 1));

            dialog.show();

        } else {
            boolean onboardingDone = appFunctions.prefs.getBoolean("onboardingDone", false);
            if (!onboardingDone) {
                // NEW_TASK with CLEAR_TASK starts a fresh task, so pressing back on the next
                // screen does not return to the splash.
                startActivity(new Intent(OpenerActivity.this, IntroActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else if (!appFunctions.isLoggedIn()) {
                startActivity(new Intent(OpenerActivity.this, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else new Handler().postDelayed(new ActionRunnable(this, 3), 0);
        }
    }

}
