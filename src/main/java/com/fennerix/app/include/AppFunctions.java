/*
 * Combines static ad state with per-activity helpers. The static fields hold one shared preloaded
 * interstitial, a flag for a load in progress, the time of the last show, and a single loading
 * dialog. Instances wrap the "status" SharedPreferences file and derive premium, login, Play
 * subscription and booster state from it, updating AppConstant flags when backend premium changes.
 * Every ad entry point first checks AdsConsentGate.canShowAds and premium access.
 * loadInterstitialAd preloads into the shared field. showInterstitialAd either consumes that
 * preload or loads one on demand, and it reports the outcome to its callback once.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fennerix.app.R;
import com.fennerix.app.interfaces.OnClick;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Shared app flow helpers for entitlement checks, backend trust state, and UI.
 *
 */
public class AppFunctions {

    /**
     * Shared by every instance; showInterstitialAd sets it to null before showing, so each loaded
     * ad is shown at most once.
     */
    public static InterstitialAd interstitialAd = null;
    /**
     * Blocks a second preload while one is pending; InterstitialPreloadCallback resets it, as does
     * a load that throws.
     */
    public static boolean interstitialLoading = false;

    /**
     * Epoch millis of the last show attempt, used for the 25-second throttle; the initial 0 lets
     * the first attempt pass.
     */
    public static long lastInterstitialShownAt = 0L;

    /**
     * A single dialog across all activities; showing a new one first dismisses the old one.
     */
    public static Dialog currentDialog = null;
    public static boolean returnAfterLogin = false;

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor prefsEditor;
    public final Activity activity;

    public OnClick clickListener;

    public AppFunctions(Activity activity) {
        this.activity = activity;
        // Both constructors use the same "status" file and a single editor; writes use commit, so
        // they are synchronous.
        this.prefs = activity.getSharedPreferences("status", Activity.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
    }

    public AppFunctions(Activity activity, OnClick clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.prefs = activity.getSharedPreferences("status", Activity.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
    }

    // ────────────────────────────────────────────────
    //  Computed Properties
    // ────────────────────────────────────────────────

    public static boolean hasPremiumAccess() {
        // The Play and backend sources are folded into isPremium elsewhere in this class.
        return AppConstant.isPremium;
    }

    /**
     * Premium users are always allowed; otherwise the timer is allowed unless remoteTimerEnabled
     * is true in the status file, and a missing key counts as allowed.
     */
    public final boolean isTimerAllowed() {
        if (hasPremiumAccess()) return true;
        int[] tiers = SessionGuard.WARN_MINUTES;
        SharedPreferences prefs = activity.getSharedPreferences("status", Activity.MODE_PRIVATE);
        return !prefs.getBoolean("remoteTimerEnabled", false);
    }

    /**
     * Compares day strings in the device's local time zone, so the result flips at local midnight;
     * a missing key never matches a formatted day, so the first check returns true.
     */
    public final boolean shouldShowBooster() {
        String lastDate = prefs.getString("last_booster_date", "");
        String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        return !todayDate.equals(lastDate);
    }

    /**
     * Defaults to 60 when no budget has been stored.
     */
    public final int getSessionBudgetMin() {
        return prefs.getInt("sessionBudgetMin", 60);
    }

    /**
     * Any open dialog is dismissed and dropped first, so only one loading dialog exists at a time;
     * a new one is created only for a live activity and cannot be cancelled by the user.
     */
    public static void showLoadingDialog(Activity activity) {
        try {
            if (currentDialog != null) {
                try {
                    if (currentDialog.isShowing()) {
                        currentDialog.dismiss();
                    }
                } catch (Exception ignored) {}
                currentDialog = null;
            }

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                currentDialog = new Dialog(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
                currentDialog.setCancelable(false);
                currentDialog.setContentView(view);
                if(currentDialog.getWindow() != null) {
                    currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                if (!currentDialog.isShowing() && !activity.isFinishing()) {
                    currentDialog.show();
                }
            }

        } catch (Exception e) {
            // Every failure while building or showing the dialog is swallowed, so callers are
            // never interrupted.
            e.getMessage();
        }
    }

    /**
     * The finally block clears the reference even when dismiss throws, so the next
     * showLoadingDialog starts fresh.
     */
    public static void dismissDialog() {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            currentDialog = null;
        }
    }

    // ────────────────────────────────────────────────
    //  Custom Dialogs
    // ────────────────────────────────────────────────

    public final void showHtmlAlert(String msg) {
        // msg is parsed as HTML; nothing is shown if the activity is finishing.
        if (!activity.isFinishing()) {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme);
            b.setMessage(Html.fromHtml(msg))
                    .setCancelable(false)
                    .setNegativeButton(activity.getString(R.string.ok), new NoOpDialogClickListener())
                    .create()
                    .show();
        }
    }

    public final void showColoredAlert(int color, String heading, String msg) {
        if (!activity.isFinishing()) {
            // The int color is written out in decimal, so opaque red 0xFFFF0000 becomes
            // color=-65536.
            String html = "<font color=" + color + "><b>" + heading + "</b> </font><br>" + msg;
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme);
            b.setMessage(Html.fromHtml(html))
                    .setCancelable(false)
                    .setNegativeButton(activity.getString(R.string.ok), new NoOpDialogClickListener())
                    .create()
                    .show();
        }
    }

    public final String getAuthToken() {
        // The token is read from SecureSecrets rather than from the status preferences.
        return SecureSecrets.getSecret(activity, "authToken");
    }

    // ────────────────────────────────────────────────
    //  SharedPreferences Wrapper
    // ────────────────────────────────────────────────

    public final boolean isLoggedIn() {
        return prefs.getBoolean("pref_login", false);
    }

    public final String getProfileId() {
        return prefs.getString("profileId", "");
    }

    /**
     * Premium is recomputed from the Play subscription alone once backend premium is cleared.
     */
    public final void clearBackendPremium() {
        prefsEditor.putBoolean("backendPremium", false).commit();
        AppConstant.isBackendPremium = false;
        AppConstant.isPremium = isPlaySubscriptionActive();
    }

    /**
     * Active only while now is before the stored epoch millis; the default of 0 means never
     * active.
     */
    public final boolean isVipBoosterActive() {
        long until = prefs.getLong("vip_booster_until", 0L);
        return System.currentTimeMillis() < until;
    }

    // ── Backend Premium ─────────────────────────────────────

    public final void setBackendPremium(boolean value) {
        // Granting binds the grant to the current profile id and timestamp; revoking blanks both,
        // so the cache check fails afterwards.
        prefsEditor
                .putBoolean("backendPremium", value)
                .putString("backendPremiumUser", value ? getProfileId() : "")
                .putLong("backendPremiumVerifiedAt", value
                        ? System.currentTimeMillis()
                        : 0L)
                .commit();
        AppConstant.isBackendPremium = value;
        // isPremium stays true if a Play subscription is still active, even when backend premium
        // is revoked.
        AppConstant.isPremium = value || isPlaySubscriptionActive();
    }

    /**
     * All inputs for the cache check are read here, including the current time, and passed to
     * EntitlementCachePolicy.
     */
    public final boolean hasEntitlement() {
        return EntitlementCachePolicy.isCacheValid(
                isLoggedIn(),
                prefs.getBoolean("backendPremium", false),
                getProfileId(),
                prefs.getString("backendPremiumUser", ""),
                prefs.getLong("backendPremiumVerifiedAt", 0L),
                System.currentTimeMillis()
        );
    }

    // ── Play subscription ───────────────────────────────────

    public final boolean isPlaySubscriptionActive() {
        // Requires login and a non-empty profile; the stored subscription must belong to that
        // profile, be flagged active, and have its expiry after now.
        if (!isLoggedIn() || getProfileId().isEmpty()) return false;
        String profileId = getProfileId();
        SharedPreferences p = prefs;
        return profileId.equals(p.getString("playSubscriptionUser", ""))
                && p.getBoolean("playSubscription", false)
                && p.getLong("playSubscriptionExpiry", 0L) > System.currentTimeMillis();
    }

    /**
     * Loads an adaptive banner sized to the layout width; for example, 1080 px at density 2.625
     * gives (int) 411.43 = 411 dp. An unmeasured layout reports 0 width, so the screen width is
     * used instead.
     */
    public final void loadBannerAd(LinearLayout adLayout) {
        if (!AdsConsentGate.canShowAds()) return;
        if (hasPremiumAccess()) return;
        if (activity == null) return;

        try {
            String adKey = activity.getString(R.string.banner_ad_unit_id);
            if (adKey == null || adKey.trim().isEmpty()) {
                return;
            }

            AdView adView = new AdView(activity);
            adView.setAdUnitId(adKey);

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int adWidth = adLayout.getWidth();
            if (adWidth <= 0) adWidth = dm.widthPixels;
            float density = dm.density;
            int adWidthDp = (int) (adWidth / density);

            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidthDp);
            adView.setAdSize(adSize);

            // Cleared references are pruned before adding, so the list does not grow with dead
            // entries across reloads.
            AdsConsentGate.adViews.removeIf(new ClearedReferenceFilter());
            AdsConsentGate.adViews.add(new WeakReference<>(adView));

            // Existing children are replaced, so each layout holds only the newest banner.
            adLayout.removeAllViews();
            adLayout.addView(adView);

            adLayout.setGravity(Gravity.CENTER);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            // Failures are swallowed; a banner that fails to build leaves the layout as it was or
            // empty.
            e.toString();
        }
    }

    // ────────────────────────────────────────────────
    //  Interstitial Ad
    // ────────────────────────────────────────────────

    public final void loadInterstitialAd() {
        // Preloads an interstitial into the shared field. It returns early when ads are gated, the
        // user is premium, an ad is already held, or a load is pending. The unit id comes first
        // from the string resource, then from the cached main response, and falls back to the test
        // unit, which means nothing is loaded.
        if (!AdsConsentGate.canShowAds()) return;
        if (hasPremiumAccess()) return;
        if (activity == null) return;
        if (interstitialAd != null) return;
        if (interstitialLoading) return;

        String key = activity.getString(R.string.interstitial_ad_unit);

        if (key == null || key.trim().isEmpty()) {
            if (AppConstant.mainRP != null && AppConstant.mainRP.getAdmobInterAd() != null) {
                key = AppConstant.mainRP.getAdmobInterAd().trim();
            }
        }

        if (key == null || key.trim().isEmpty()) {
            key = "ca-app-pub-3940256099942544/1033173712";
        }
        // The test unit means no real interstitial is configured, so nothing is loaded.
        key = key.trim();

        boolean isTestUnit =
                "ca-app-pub-3940256099942544/1033173712".equals(key);

        if (isTestUnit) return;

        // Set before load starts; only InterstitialPreloadCallback or the catch below clear it.
        interstitialLoading = true;

        try {
            AdRequest request = new AdRequest.Builder().build();
            InterstitialAd.load(
                    activity.getApplicationContext(),
                    key,
                    request,
                    new InterstitialPreloadCallback()
            );
        } catch (Exception e) {
            interstitialLoading = false;
        }
    }


    /**
     * Shows an interstitial and reports true only if one was shown and then dismissed. The once
     * wrapper ensures onDone runs at most once, whichever path ends the call.
     */
    public final void showInterstitialAd(Consumer<Boolean> onDone) {
        AtomicBoolean ran = new AtomicBoolean(false);
        Consumer<Boolean> once = shown -> {
            if (ran.compareAndSet(false, true) && onDone != null) {
                onDone.accept(shown);
            }
        };

        // Check if ads are allowed (remote policy, premium status)
        if (!RemoteAdsPolicy.isActive() ||
            !AdsConsentGate.canShowAds() ||
            hasPremiumAccess() ||
            activity == null) {
            once.accept(false);
            return;
        }

        // Check if we showed ad too recently (within 25 seconds)
        if (System.currentTimeMillis() - lastInterstitialShownAt < 25000) {
            once.accept(false);
            return;
        }

        if (interstitialAd != null) {
            InterstitialAd adToShow = interstitialAd;
            // The shared field is cleared before showing, so a second caller cannot show the same
            // ad.
            interstitialAd = null;
            // The callback is attached before show, so dismiss and failure events are caught and a
            // new preload starts.
            adToShow.setFullScreenContentCallback(new PreloadedInterstitialShowCallback(this, once));
            // Conditions are checked again because policy, consent or premium may have changed
            // since the preload.
            if (!activity.isFinishing() && RemoteAdsPolicy.isActive() && AdsConsentGate.canShowAds() && !hasPremiumAccess()) {
                // The timestamp is recorded before show, so even a failed show starts the
                // 25-second throttle.
                lastInterstitialShownAt = System.currentTimeMillis();
                adToShow.show(activity);
            } else {
                once.accept(false);
            }
            return;
        }

        // No preloaded ad is held, so an ad is loaded on demand using the same unit-id fallback as
        // the preload.
        String key = activity.getString(R.string.interstitial_ad_unit);
        if (key == null || key.trim().isEmpty()) {
            if (AppConstant.mainRP != null && AppConstant.mainRP.getAdmobInterAd() != null) {
                key = AppConstant.mainRP.getAdmobInterAd().trim();
            }
        }
        if (key == null || key.trim().isEmpty()) {
            key = "ca-app-pub-3940256099942544/1033173712";
        }
        key = key.trim();

        boolean isTestUnit = "ca-app-pub-3940256099942544/1033173712".equals(key);
        if (isTestUnit) {
            once.accept(false);
            return;
        }

        try {
            AdRequest request = new AdRequest.Builder().build();
            // Unlike the preload, this passes the activity and leaves interstitialLoading
            // unchanged; OnDemandInterstitialLoadCallback shows the ad as soon as it arrives.
            InterstitialAd.load(activity, key, request, new OnDemandInterstitialLoadCallback(this, once));
        } catch (Exception e) {
            once.accept(false);
        }
    }

    /**
     * Opens only https links; a rejected link and a missing browser both end in the same alert.
     */
    public final void openUrl(String url) {
        try {
            android.net.Uri uri = parseHttpsUri(url);
            if (uri == null) {
                throw new IllegalArgumentException("HTTPS URL required");
            }
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(i);
        } catch (Exception e) {
            showHtmlAlert(activity.getString(R.string.msg_no_browser));
        }
    }

    public static android.net.Uri parseHttpsUri(String raw) {
        if (raw == null) return null;
        String value = raw.trim();
        if (value.isEmpty() || value.length() > 2048) return null;
        try {
            android.net.Uri uri = android.net.Uri.parse(value);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (!"https".equalsIgnoreCase(scheme)) return null;
            if (host == null || host.isEmpty() || uri.getUserInfo() != null) return null;
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    public final void showOnUiThread(String msg) {
        // Safe to call from background threads; the alert is always built on the UI thread.
        activity.runOnUiThread(() -> showHtmlAlert(msg));
    }

    public final void showToast(String msg) {
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Leans towards available: a missing ConnectivityManager or any exception returns true. Only a
     * missing active network or missing capabilities return false.
     */
    public final boolean isNetworkAvailable() {
        try {
            android.net.ConnectivityManager cm =
                    (android.net.ConnectivityManager) activity
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) return true;

            android.net.Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return false;

            android.net.NetworkCapabilities nc =
                    cm.getNetworkCapabilities(activeNetwork);

            if (nc == null) return false;

            // Any single capability or transport in this list is enough to count as available.
            return nc.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                    || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
                    || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
                    || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN);

        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads the Settings.Secure android_id value; on an exception it returns the literal NotFound.
     */
    public final String getAndroidId() {
        try {
            return Settings.Secure.getString(activity.getContentResolver(), "android_id");
        } catch (Exception e) {
            return "NotFound";
        }
    }

    /** Maker and model of this device, as the login requests send them as device_name. */
    public final String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Hides the soft keyboard from the activity's focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

}
