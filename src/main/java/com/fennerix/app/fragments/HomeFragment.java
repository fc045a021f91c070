package com.fennerix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.adapter.VpnServerAdapter;
import com.fennerix.app.databinding.FragmentHomeBinding;
import com.fennerix.app.include.AdsConsentGate;
import com.fennerix.app.include.AdsPolicyRefresh;
import com.fennerix.app.include.AppAPI;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.ManagedLeaseClient;
import com.fennerix.app.include.ConsentPurchaseCallback;
import com.fennerix.app.include.ReconnectReceiver;
import com.fennerix.app.include.RemoteAdsPolicy;
import com.fennerix.app.include.RewardAdsPolicy;
import com.fennerix.app.include.RewardChallengeHandler;
import com.fennerix.app.include.SecureSecrets;
import com.fennerix.app.include.SessionGuard;
import com.fennerix.app.include.VerifiedRewardClient;
import com.fennerix.app.include.VpnSwitchCoordinator;
import com.fennerix.app.include.WifiWatcher;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.include.ZyroCardDialog;
import com.fennerix.app.include.ZyroDiagnostics;
import com.fennerix.app.include.ZyroMessagingService;
import com.fennerix.app.include.ZyroPopups;
import com.fennerix.app.list.VpnServerList;
import com.fennerix.app.response.LogRP;
import com.fennerix.app.response.ServerRP;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.rest.ApiInterface;
import com.fennerix.app.vless.XrayVpnApi;
import com.fennerix.app.vless.XrayVpnService;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Nearly all state is held in public fields, and the fragment itself is handed to several callback
 * objects (HomeCallbacks, HomeFragmentAction, HomeClickListener, ConsumerCallback,
 * RewardListener), each built with an integer selector. The selected* fields describe the one
 * server that connect, display and persistence all work from.
 */
public class HomeFragment extends Fragment {

    /** Ordered session warning thresholds used by the foreground tick loop. */
    public static final long[] WARNING_THRESHOLDS_MS = {10 * 60_000L, 5 * 60_000L, 2 * 60_000L};
    /**
     * Static, so it survives fragment recreation for the life of the process. onResume sets it to
     * true before the config request is posted, and nothing in this class sets it back to false,
     * so the request is not retried in this process even if it fails.
     */
    public static boolean configFetchedThisSession = false;

    /**
     * Wall-clock start of the current connection, in milliseconds, copied from the
     * "vpnConnectedSince" preference. It is re-read on every tick and on every policy broadcast,
     * and the preference holds 0 while no connection is active.
     */
    public long sessionStartTime;
    /**
     * The connect watchdog that connectToVPN posts 60 seconds after a tunnel start. It is null
     * whenever no watchdog is pending, which lets cancelConnectTimeout be called any number of
     * times.
     */
    public HomeFragmentAction connectTimeoutRunnable;
    /**
     * Holds at most one loaded rewarded ad. Every show path sets this field to null before
     * showing, so one ad is never shown twice. A new ad is loaded when the shown ad is dismissed
     * or fails to show.
     */
    public RewardedInterstitialAd rewardedAd;
    /**
     * The session card that is showing now, if any. showSessionDialog will not open a second card
     * while this one is showing. The card is dismissed and cleared on a policy change and when the
     * view is destroyed.
     */
    public Dialog cardDialog;
    /**
     * Set to null in onDestroyView. Receivers, the tick and the network callbacks check it before
     * they touch views.
     */
    public FragmentHomeBinding binding;
    public AppFunctions appFunctions;
    public FragmentActivity activity;
    public HomeCallbacks serverClickAction;
    public VpnServerAdapter vpnServerAdapter;
    /**
     * fetchServers clears and refills this one ArrayList in place and never replaces it. The same
     * instance is passed to VpnServerAdapter and iterated by pickFastestServer.
     */
    public ArrayList<VpnServerList> serverList;
    public LayoutAnimationController layoutAnimationController;
    public ServerRP serverRP;
    /** The server-list bottom sheet that HomeClickListener kind 9 builds and HomeCallbacks closes. */
    public Dialog pendingDialog;

    /**
     * Together with the selected* strings below, this describes the server to connect to. The
     * values come from applyServer, or are restored from preferences and SecureSecrets, and they
     * are written back on every CONNECTED state.
     */
    public int selectedServerId = 0;
    /**
     * A value equal to AppConstant.GUEST_ID means that no real server is selected:
     * onConnectClicked then does nothing, and applyFastestServerIfUnset picks a server.
     */
    public String selectedConfig = "";
    public String selectedUsername = "";
    public String selectedPassword = "";
    public String selectedCountry = "";
    public String selectedImage = "";
    /**
     * Derived from selectedConfig by extractHost. Whenever the config changes, this field is
     * recomputed alongside it.
     */
    public String selectedHost = "";
    /**
     * connectToVPN sets this to true as soon as a tunnel start request returns, before any
     * CONNECTED state arrives. Because of that, the main button acts as a disconnect while a
     * connection is still being set up.
     */
    public boolean isVpnConnected = false;
    public boolean isXrayVpn = false; // true when XrayVpnService carries the connection

    /**
     * Consumed on the next CONNECTED state. If the app settings' link status is TRUE_VALUE at that
     * moment, the configured link is opened once, and the flag is then cleared whatever the
     * outcome.
     */
    public boolean pendingFavouriteLog = false;
    /** Set by HomeCallbacks whenever a server is picked from the list. */
    public boolean pendingServerSync = false;

    /**
     * A value of -1 means there is no baseline yet. With no baseline, the next sampleTraffic call
     * resets the baselines instead of computing a speed.
     */
    public long lastRxBytes = -1L;
    public long lastTxBytes = -1L;
    /**
     * Wall-clock time of the last baseline. sampleTraffic needs the current time to be strictly
     * later than this value, so that it never divides by zero.
     */
    public long lastSpeedSampleTimeMs = 0L;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment. It runs trafficPollRunnable.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Used only for the connect watchdog, so cancelConnectTimeout can remove that one runnable.
     */
    public final Handler connectTimeoutHandler = new Handler();

    /**
     * Time of the last successful list load. fetchServers reuses the list for five minutes after
     * this moment unless it is forced to refresh.
     */
    public long serversLoadedAt = 0L;

    /** Thresholds already warned this session (reset on policy change / extension). */
    public final boolean[] warningFired = new boolean[3];

    /**
     * Each flag records whether its set of receivers is registered right now. The flags let
     * onResume and unregisterReceivers run any number of times without a double register or an
     * unregister that throws.
     */
    public boolean localReceiversRegistered = false;
    public boolean globalReceiversRegistered = false;

    /**
     * Handles SESSION_POLICY_CHANGED. It reloads the session start, re-arms every warning
     * threshold, closes an open card, redraws the connected views and the booster card, and
     * restarts the tick so the new budget shows at once.
     */
    public final BroadcastReceiver policyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The runnable and handler are read into locals once, so the remove and the post below
            // act on the same pair.
            final Runnable counterTick = trafficPollRunnable;
            final Handler handler = uiHandler;
            if (binding == null || appFunctions == null) return;
            sessionStartTime = appFunctions.prefs.getLong("vpnConnectedSince", 0L);
            // After a time extension the remaining time can climb back above ten minutes. Clearing
            // the flags lets each threshold warning fire again.
            Arrays.fill(warningFired, false);
            if (cardDialog != null) {
                cardDialog.dismiss();
                cardDialog = null;
            }
            // Called with the current flag, so a connected screen stays connected. Only the timer
            // and button visibility is recomputed under the new policy.
            updateConnectedUi(isVpnConnected);
            updateBoosterCard();
            // Restart the UI timer so the new policy applies immediately.
            handler.removeCallbacks(counterTick);
            // The tick restarts only when a connection is active. When disconnected, it stays
            // stopped until the next CONNECTED state posts it.
            if (isVpnConnected) handler.post(counterTick);
        }
    };

    /** Callback handed to the popup request made by {@link #logEvent}. */
    public final HomeCallbacks popupAction = new HomeCallbacks(this, 0);

    public final BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        // Handles SESSION_EXPIRED. It stops the tunnel if one is active and shows the expired
        // variant of the session card. Any exception is swallowed so the receiver never crashes
        // the app.
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (binding == null || !A()) return;
                if (isVpnConnected) disconnectVPN();
                // An argument of 0 makes showSessionDialog pick the expired title, body and red
                // accent.
                showSessionDialog(0);
            } catch (Exception ignored) {}
        }
    };

    /**
     * Chooses which ConsumerCallback variant checkAndRun builds when it shows an interstitial.
     * Inside this class it is only ever set to 0.
     */
    public int rewardPurpose = 0;

    /**
     * Receives OpenVPN state plus live byte-in/byte-out stats.
     */
    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        // Registered for the local "connectionState" action. The state handling and the speed text
        // sit in separate try blocks, so a failure in one still lets the other run.
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (binding == null || !isAdded()) return;
            try {
                // onUpdateUI returns at once for a null state, so an intent that carries only byte
                // counts changes nothing here.
                onUpdateUI(intent.getStringExtra("state"));
                // The failure extra stops the 60-second watchdog before the error message is
                // shown, so the watchdog does not act on this attempt a second time.
                if (intent.getBooleanExtra("connectionFailed", false)) {
                    cancelConnectTimeout();
                    appFunctions.showOnUiThread(getString(2132017380));
                }
            } catch (Exception e) {
            }
            try {
                String rawIn = intent.getStringExtra("byteIn");
                String rawOut = intent.getStringExtra("byteOut");
                // When the raw value contains a "-", the text after the first "-" is shown,
                // trimmed. Otherwise the first character is dropped. For example, "x-12 kB"
                // becomes "12 kB" and "#5 kB" becomes "5 kB". A missing extra shows the
                // placeholder string.
                String formattedIn = rawIn == null ? getString(2132017155) : (rawIn.split("-", 2).length > 1 ? rawIn.split("-", 2)[1] : rawIn.split("-", 2)[0].substring(1)).trim();
                String formattedOut = rawOut == null ? getString(2132017155) : (rawOut.split("-", 2).length > 1 ? rawOut.split("-", 2)[1] : rawOut.split("-", 2)[0].substring(1)).trim();
                // The tick loop also writes these two views through sampleTraffic, so whichever
                // source ran last decides what is shown.
                binding.downloadSpeedText.setText(formattedIn);
                binding.uploadSpeedText.setText(formattedOut);
            } catch (Exception ignored) {}
        }
    };

    /**
     * Foreground-only speed/elapsed tick. Shows the remaining session time,
     * ends the session when it runs out and raises the session card once per
     * warning threshold.
     */
    public final Runnable trafficPollRunnable = new Runnable() {
        // One tick. It reschedules itself 500 ms later, but only at its very end. Any early
        // return, the budget-exhausted branch, or an exception stops the loop until
        // onUpdateUI(CONNECTED) or the policy receiver posts it again.
        @Override
        public final void run() {
            try {
                if (binding == null || !A()) return;
                // Re-read on every tick, so a start stamp written elsewhere, such as by onUpdateUI
                // or the policy receiver, is picked up within 500 ms.
                sessionStartTime = appFunctions.prefs.getLong("vpnConnectedSince", 0L);

                // A managed lease counts as active when a ManagedLeaseClient instance exists and
                // has not been stopped. Such a lease takes its remaining time from the lease
                // itself instead of from the local budget.
                boolean managedActive =
                        ManagedLeaseClient.instance != null
                                && !ManagedLeaseClient.instance.stopped;
                // The countdown is hidden while disconnected. For a managed lease it is shown only
                // while the lease reports active. Otherwise it is shown unless the user is exempt
                // from the timer.
                boolean showTimerSession = !isVpnConnected
                        ? false
                        : managedActive
                                ? ManagedLeaseClient.instance != null
                                        && !ManagedLeaseClient.instance.stopped
                                        && ManagedLeaseClient.instance.active
                                : !appFunctions.isTimerAllowed();
                // The add-time button needs both the countdown and reward ads to be allowed.
                binding.remainingTimeText.setVisibility(showTimerSession ? View.VISIBLE : View.GONE);
                binding.addTimeButton.setVisibility(showTimerSession
                        && RewardAdsPolicy.isRewardAllowed() ? View.VISIBLE : View.GONE);

                // Elapsed time uses the wall clock against "vpnConnectedSince". A negative
                // difference, for example after the clock moved back, is clamped to 0 before it is
                // formatted.
                long elapsedMs = System.currentTimeMillis() - sessionStartTime;
                long totalSec = Math.max(0L, elapsedMs / 1000L);
                // Example: 3,725,000 ms gives 3725 s, shown as "01:02:05". Hours are not wrapped
                // at 24.
                String timerText = String.format(Locale.ENGLISH, "%02d:%02d:%02d", totalSec / 3600L, (totalSec % 3600L) / 60L, totalSec % 60L);
                binding.durationText.setText(timerText);
                // Speed is sampled on every tick while connected, at the same 500 ms cadence as
                // the timer.
                if (isVpnConnected) sampleTraffic(HomeFragment.this);

                if (showTimerSession && activity != null) {
                    // getSessionBudgetMin is multiplied by a long literal, so a large minute
                    // count does not overflow int arithmetic.
                    long budgetMs = appFunctions.getSessionBudgetMin() * 60_000L;
                    long remainingMs;
                    // Managed time comes from the lease expiry on the elapsedRealtime clock,
                    // floored at 0, so wall-clock changes do not affect it.
                    if (managedActive) {
                        remainingMs = ManagedLeaseClient.instance == null ? 0L
                                : Math.max(0L, ManagedLeaseClient.instance.expiresAtElapsed
                                        - SystemClock.elapsedRealtime());
                    } else {
                        // sessionUsedMs holds time from earlier connections, which
                        // onUpdateUI(DISCONNECTED) has already added. The current connection's
                        // elapsed time is subtracted on top of it. Example: a budget of 30 min is
                        // 1,800,000 ms; with 600,000 used and 900,000 elapsed, 300,000 ms remain,
                        // shown as "05:00".
                        long grantedUsedMs = appFunctions.prefs
                                .getLong("sessionUsedMs", 0L);
                        remainingMs = budgetMs - grantedUsedMs - elapsedMs;
                    }
                    // Only unmanaged sessions end here. A managed lease at 0 keeps ticking and
                    // shows "00:00" without disconnecting.
                    if (remainingMs <= 0L && !managedActive) {
                        appFunctions.showOnUiThread(activity.getString(2132017549));
                        disconnectVPN();
                        showSessionDialog(0);
                        return;
                    }
                    // Minutes are not capped at 59, so 4,500,000 ms left is shown as "75:00".
                    binding.remainingTimeText.setText(activity.getString(
                            2132017455,
                            String.format(Locale.ENGLISH, "%02d:%02d",
                                    (remainingMs / 1000L) / 60L,
                                    (remainingMs / 1000L) % 60L)));
                    // Raise the session card once (in step order) on crossing a threshold.
                    for (int i = 0; i < WARNING_THRESHOLDS_MS.length; i++) {
                        // The thresholds run from 10 to 5 to 2 minutes, and the loop breaks after
                        // the first one that fires, so at most one card opens per tick. Resuming
                        // with one minute left fires the 10-minute entry on the first tick, then
                        // the 5-minute entry on a later tick, and so on; showSessionDialog ignores
                        // a request while a card is already showing. Each threshold passes its own
                        // minutes (10, 5 or 2), which pick the card's body.
                        if (!warningFired[i] && remainingMs <= WARNING_THRESHOLDS_MS[i]) {
                            warningFired[i] = true;
                            showSessionDialog((int) (WARNING_THRESHOLDS_MS[i] / 60_000L));
                            break;
                        }
                    }
                }
                // The self-post is the only thing that keeps the loop alive.
                uiHandler.postDelayed(this, 500L);
            } catch (Exception ignored) {}
        }
    };

    /**
     * Launched with the VpnService consent intent in onConnectClicked. It is final and assigned
     * once, in the constructor.
     */
    public final ActivityResultLauncher<Intent> vpnPrepareLauncher;

    public HomeFragment() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // Built during construction, before any lifecycle callback, so the launcher exists before
        // onConnectClicked can run.
        vpnPrepareLauncher = registerForActivityResult(contract, new HomeCallbacks(this, 2));
    }

    /* ---------------------- LIFECYCLE / VIEW ---------------------- */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and looks up each required view in turn. Each lookup first stores
        // its id in missingId, and any null breaks out of the labeled block to the exception
        // below, which then names exactly that view. Several views are only checked for presence
        // and are not kept in the binding.
        View view = inflater.inflate(2131558468, container, false);
        int missingId;
        bind:
        {
            missingId = 2131361903;
            if (ViewBindings.findChildViewById(view, 2131361903) == null) break bind;
            missingId = 2131361919;
            MaterialTextView addTimeButton = ViewBindings.findChildViewById(view, 2131361919);
            if (addTimeButton == null) break bind;
            missingId = 2131361922;
            MaterialButton boosterButton = ViewBindings.findChildViewById(view, 2131361922);
            if (boosterButton == null) break bind;
            missingId = 2131361923;
            MaterialTextView secondaryActionText = ViewBindings.findChildViewById(view, 2131361923);
            if (secondaryActionText == null) break bind;
            missingId = 2131361938;
            LinearLayout boosterCard = ViewBindings.findChildViewById(view, 2131361938);
            if (boosterCard == null) break bind;
            missingId = 2131361955;
            MaterialCardView serverCard = ViewBindings.findChildViewById(view, 2131361955);
            if (serverCard == null) break bind;
            missingId = 2131361956;
            if (ViewBindings.findChildViewById(view, 2131361956) == null) break bind;
            missingId = 2131361957;
            if (ViewBindings.findChildViewById(view, 2131361957) == null) break bind;
            missingId = 2131361967;
            ImageView actionIcon = ViewBindings.findChildViewById(view, 2131361967);
            if (actionIcon == null) break bind;
            missingId = 2131361982;
            LinearLayout statsLayout = ViewBindings.findChildViewById(view, 2131361982);
            if (statsLayout == null) break bind;
            missingId = 2131362105;
            FrameLayout frameLayout = ViewBindings.findChildViewById(view, 2131362105);
            if (frameLayout == null) break bind;
            missingId = 2131362116;
            if (ViewBindings.findChildViewById(view, 2131362116) == null) break bind;
            missingId = 2131362129;
            if (ViewBindings.findChildViewById(view, 2131362129) == null) break bind;
            missingId = 2131362133;
            if (ViewBindings.findChildViewById(view, 2131362133) == null) break bind;
            missingId = 2131362134;
            ImageView powerButton = ViewBindings.findChildViewById(view, 2131362134);
            if (powerButton == null) break bind;
            missingId = 2131362136;
            ImageView headerIconStart = ViewBindings.findChildViewById(view, 2131362136);
            if (headerIconStart == null) break bind;
            missingId = 2131362137;
            ImageView headerIconEnd = ViewBindings.findChildViewById(view, 2131362137);
            if (headerIconEnd == null) break bind;
            missingId = 2131362138;
            ImageView flagImage = ViewBindings.findChildViewById(view, 2131362138);
            if (flagImage == null) break bind;
            missingId = 2131362140;
            if (ViewBindings.findChildViewById(view, 2131362140) == null) break bind;
            missingId = 2131362289;
            LinearLayout connectedLayout = ViewBindings.findChildViewById(view, 2131362289);
            if (connectedLayout == null) break bind;
            missingId = 2131362290;
            ConstraintLayout disconnectedLayout = ViewBindings.findChildViewById(view, 2131362290);
            if (disconnectedLayout == null) break bind;
            missingId = 2131362482;
            MaterialTextView boosterDescription = ViewBindings.findChildViewById(view, 2131362482);
            if (boosterDescription == null) break bind;
            missingId = 2131362483;
            MaterialTextView boosterTitle = ViewBindings.findChildViewById(view, 2131362483);
            if (boosterTitle == null) break bind;
            missingId = 2131362487;
            MaterialTextView serverNameText = ViewBindings.findChildViewById(view, 2131362487);
            if (serverNameText == null) break bind;
            missingId = 2131362488;
            MaterialTextView remainingTimeText = ViewBindings.findChildViewById(view, 2131362488);
            if (remainingTimeText == null) break bind;
            missingId = 2131362496;
            MaterialTextView serverHostText = ViewBindings.findChildViewById(view, 2131362496);
            if (serverHostText == null) break bind;
            missingId = 2131362500;
            MaterialTextView pingText = ViewBindings.findChildViewById(view, 2131362500);
            if (pingText == null) break bind;
            missingId = 2131362513;
            if (ViewBindings.findChildViewById(view, 2131362513) == null) break bind;
            missingId = 2131362517;
            MaterialTextView countryText = ViewBindings.findChildViewById(view, 2131362517);
            if (countryText == null) break bind;
            missingId = 2131362519;
            MaterialTextView statusText = ViewBindings.findChildViewById(view, 2131362519);
            if (statusText == null) break bind;
            missingId = 2131362525;
            MaterialTextView durationText = ViewBindings.findChildViewById(view, 2131362525);
            if (durationText == null) break bind;
            missingId = 2131362528;
            if (ViewBindings.findChildViewById(view, 2131362528) == null) break bind;
            missingId = 2131362529;
            if (ViewBindings.findChildViewById(view, 2131362529) == null) break bind;
            missingId = 2131362530;
            MaterialTextView downloadSpeedText = ViewBindings.findChildViewById(view, 2131362530);
            if (downloadSpeedText == null) break bind;
            missingId = 2131362531;
            MaterialTextView uploadSpeedText = ViewBindings.findChildViewById(view, 2131362531);
            if (uploadSpeedText == null) break bind;
            missingId = 2131362556;
            LottieAnimationView connectedAnimation = ViewBindings.findChildViewById(view, 2131362556);
            if (connectedAnimation == null) break bind;
            missingId = 2131362557;
            LinearLayout upgradeLayout = ViewBindings.findChildViewById(view, 2131362557);
            if (upgradeLayout == null) break bind;
            missingId = 2131362558;
            LinearLayout premiumChip = ViewBindings.findChildViewById(view, 2131362558);
            if (premiumChip == null) break bind;
            missingId = 2131362572;
            if (ViewBindings.findChildViewById(view, 2131362572) == null) break bind;
            missingId = 2131362573;
            View spacerView = ViewBindings.findChildViewById(view, 2131362573);
            if (spacerView == null) break bind;
            missingId = 2131362574;
            if (ViewBindings.findChildViewById(view, 2131362574) == null) break bind;
            missingId = 2131362575;
            if (ViewBindings.findChildViewById(view, 2131362575) == null) break bind;

            // The layout root must be a ConstraintLayout, because the binding takes it as that
            // type.
            ConstraintLayout root = (ConstraintLayout) view;
            binding = new FragmentHomeBinding(root,
                    addTimeButton, boosterButton, secondaryActionText, boosterCard, serverCard,
                    actionIcon, statsLayout, frameLayout, powerButton, headerIconStart,
                    headerIconEnd, flagImage, connectedLayout, disconnectedLayout, boosterDescription,
                    boosterTitle, serverNameText, remainingTimeText, serverHostText, pingText,
                    countryText, statusText, durationText, downloadSpeedText, uploadSpeedText,
                    connectedAnimation, upgradeLayout, premiumChip, spacerView);
            activity = requireActivity();
            serverList = new ArrayList<>();
            // One callback instance is shared by AppFunctions and later by the server list
            // adapter.
            serverClickAction = new HomeCallbacks(this, 5);
            appFunctions = new AppFunctions(activity, serverClickAction);

            // Each listener carries this fragment plus a selector that picks its action.
            binding.serverCard.setOnClickListener(new HomeClickListener(this, 9));
            binding.headerIconStart.setOnClickListener(new HomeClickListener(this, 10));
            binding.headerIconEnd.setOnClickListener(new HomeClickListener(this, 0));

            // Server list layout animation
            layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity, com.fennerix.app.R.anim.layout_animation_from_bottom);

            binding.powerButton.setOnClickListener(new HomeClickListener(this, 1));
            binding.secondaryActionText.setOnClickListener(new HomeClickListener(this, 2));
            binding.addTimeButton.setOnClickListener(new HomeClickListener(this, 3));
            binding.upgradeLayout.setOnClickListener(new HomeClickListener(this, 4));
            binding.actionIcon.setOnClickListener(new HomeClickListener(this, 5));
            binding.boosterCard.setOnClickListener(new HomeClickListener(this, 6));
            binding.boosterButton.setOnClickListener(new HomeClickListener(this, 8));

            // Premium access shows the premium chip instead of the upgrade entry.
            if (AppConstant.isPremium) {
                // Only the premium case is applied here. onResume re-applies both the premium and
                // the non-premium state each time the screen resumes.
                binding.upgradeLayout.setVisibility(View.GONE);
                binding.premiumChip.setVisibility(View.VISIBLE);
            }

            updateBoosterCard();

            // Restore last used server
            String savedCountry = appFunctions.prefs.getString("lastVpnCountry", "");
            // A non-empty saved country is what marks a stored server. The config and credentials
            // come from SecureSecrets, while the name, image and id come from plain preferences.
            String savedImage = appFunctions.prefs.getString("lastVpnImage", "");
            String savedConfig = SecureSecrets.getSecret(appFunctions.activity, "lastVpnConfig");
            if (!savedCountry.isEmpty()) {
                selectedCountry = savedCountry;
                selectedImage = savedImage;
                selectedConfig = savedConfig;
                selectedUsername = SecureSecrets.getSecret(appFunctions.activity, "lastVpnUser");
                selectedPassword = SecureSecrets.getSecret(appFunctions.activity, "lastVpnPass");
                selectedServerId = appFunctions.prefs.getInt("lastVpnId", 0);
                // The host is parsed again from the restored config instead of being stored
                // separately.
                selectedHost = extractHost(selectedConfig);
                binding.countryText.setText(selectedCountry);
                // The flag image is loaded only when a URL was saved. Otherwise the layout's own
                // image stays in place.
                if (!selectedImage.isEmpty()) {
                    Glide.with(activity).load(selectedImage).l(2131232468).into(binding.flagImage);
                }
            }

            // Load the server list
            fetchServers(false, new HomeFragmentAction(this, 9));
            // Starts loading a rewarded ad ahead of time, so redeemBooster and redeemTime can
            // usually show one at once.
            loadRedeemVipAd();
            // Only a logged-in account can hold a server-side pending reward, so guests skip the
            // resume call.
            if (appFunctions.isLoggedIn()) {
                VerifiedRewardClient.resumePendingReward(activity, appFunctions, new HomeCallbacks(this, 6));
            }
            appFunctions.loadInterstitialAd();

            return root;
        }
        // Reached only by a break out of the block above, with missingId naming the first view
        // that was not found.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Tears down in order: receivers, the watchdog, the tick and the card go first, and binding is
     * cleared only after super. The tunnel itself keeps running, and the next onResume reads its
     * state back.
     */
    @Override
    public final void onDestroyView() {
        unregisterReceivers();
        cancelConnectTimeout();
        uiHandler.removeCallbacks(trafficPollRunnable);
        if (cardDialog != null) {
            try { cardDialog.dismiss(); } catch (Exception ignored) {}
            cardDialog = null;
        }
        super.onDestroyView();
        // Receivers, the tick and the network callbacks test for null binding, so after this point
        // they stop touching views.
        binding = null;
    }

    /**
     * Only the receivers are dropped here. Broadcasts sent while the fragment is paused are
     * missed, which is why onResume re-reads the tunnel state directly.
     */
    @Override
    public final void onPause() {
        unregisterReceivers();
        super.onPause();
    }

    /**
     * Can be called any number of times. Each unregister is wrapped because unregistering a
     * receiver that is not registered throws IllegalArgumentException. Each flag is cleared even
     * when its unregister throws.
     */
    public final void unregisterReceivers() {
        if (activity == null) return;
        if (localReceiversRegistered) {
            try {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver);
            } catch (Exception ignored) {}
            localReceiversRegistered = false;
        }
        // Both global receivers share one flag, because onResume registers them together.
        if (globalReceiversRegistered) {
            try {
                activity.unregisterReceiver(sessionExpiredReceiver);
            } catch (Exception ignored) {}
            try {
                activity.unregisterReceiver(policyReceiver);
            } catch (Exception ignored) {}
            globalReceiversRegistered = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The local receiver is registered only once until unregisterReceivers clears the flag.
        if (!localReceiversRegistered) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(connectionReceiver, new IntentFilter("connectionState"));
            localReceiversRegistered = true;
        }
        try {
            if (!globalReceiversRegistered) {
                IntentFilter sessionExpiredFilter = new IntentFilter("com.fennerix.app.action.SESSION_EXPIRED");
                // RECEIVER_NOT_EXPORTED means these receivers get only broadcasts sent from within
                // the app itself.
                ContextCompat.registerReceiver(
                        activity, sessionExpiredReceiver, sessionExpiredFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                // The flag is set between the two registrations, so if the policy receiver fails
                // to register, the pair is still treated as registered.
                globalReceiversRegistered = true;
                ContextCompat.registerReceiver(activity, policyReceiver,
                        new IntentFilter("com.fennerix.app.action.SESSION_POLICY_CHANGED"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception ignored) {}

        VpnStatus.initLogCache(requireActivity().getCacheDir());

        // Three cases: OpenVPN reports CONNECTED; the Xray service is running, which this status
        // never reflects; or neither, in which case the OpenVPN state is simply applied. The first
        // two restore the stored selection, because the fragment may have been recreated while the
        // tunnel stayed up.
        String sdkState = OpenVPNService.getStatus();

        if ("CONNECTED".equals(sdkState)) {
            isXrayVpn = false;
            // Reloading these before onUpdateUI means the CONNECTED branch writes the same values
            // back instead of stale fields.
            selectedConfig = SecureSecrets.getSecret(appFunctions.activity, "lastVpnConfig");
            selectedCountry = appFunctions.prefs.getString("lastVpnCountry", "");
            selectedUsername = SecureSecrets.getSecret(appFunctions.activity, "lastVpnUser");
            selectedPassword = SecureSecrets.getSecret(appFunctions.activity, "lastVpnPass");
            selectedImage = appFunctions.prefs.getString("lastVpnImage", "");
            selectedServerId = appFunctions.prefs.getInt("lastVpnId", 0);
            selectedHost = extractHost(selectedConfig);
            if (binding != null) {
                if (selectedCountry != null && !selectedCountry.isEmpty()) binding.countryText.setText(selectedCountry);
                if (selectedImage != null && !selectedImage.isEmpty()) Glide.with(activity).load(selectedImage).l(2131232468).into(binding.flagImage);
            }
            onUpdateUI(sdkState);
        } else if (XrayVpnService.connected) {
            // The Xray tunnel does not report through OpenVPNService.
            isXrayVpn = true;
            selectedConfig = SecureSecrets.getSecret(appFunctions.activity, "lastVpnConfig");
            selectedCountry = appFunctions.prefs.getString("lastVpnCountry", "");
            selectedUsername = SecureSecrets.getSecret(appFunctions.activity, "lastVpnUser");
            selectedPassword = SecureSecrets.getSecret(appFunctions.activity, "lastVpnPass");
            selectedImage = appFunctions.prefs.getString("lastVpnImage", "");
            selectedServerId = appFunctions.prefs.getInt("lastVpnId", 0);
            selectedHost = extractHost(selectedConfig);
            if (binding != null) {
                if (selectedCountry != null && !selectedCountry.isEmpty()) binding.countryText.setText(selectedCountry);
                if (selectedImage != null && !selectedImage.isEmpty()) Glide.with(activity).load(selectedImage).l(2131232468).into(binding.flagImage);
            }
            // Xray has no status of its own here, so running counts as CONNECTED.
            onUpdateUI("CONNECTED");
        } else {
            isXrayVpn = false;
            onUpdateUI(sdkState);
        }

        // Fetch the config once per process for logged-in users.
        if (!configFetchedThisSession && activity != null) {
            // Skipped for guests. The static flag then stays false, so a later login in the same
            // process still triggers one fetch.
            if (appFunctions != null && !AppConstant.GUEST_ID.equals(appFunctions.getProfileId())) {
                // Set before posting, so a slow response cannot lead a second onResume to send a
                // duplicate request.
                configFetchedThisSession = true;
                final AppFunctions requestFunctions = appFunctions;
                HomeCallbacks configAction = new HomeCallbacks(this, 4);
                JsonObject request = ZyroApi.createRequest(AppConstant.METHOD_CONFIG);
                ZyroApi.addCredentials(request, requestFunctions);
                ZyroApi.postRequest(request, configAction);
            }
        }

        // Each of these calls is wrapped on its own, so a failure there does not stop the rest of
        // onResume.
        try { ZyroMessagingService.refreshPushToken(activity); } catch (Exception ignored) {}
        // Renews the remote ads policy, which lapses five minutes after its last reply.
        AdsPolicyRefresh.refresh(activity, appFunctions);

        // Sent on every resume, not only at launch.
        logEvent("on_app_open");
        try { WifiWatcher.startWatching(activity.getApplicationContext()); } catch (Exception ignored) {}

        // start loading pre-roll ad
        appFunctions.loadInterstitialAd();

        // Re-apply the premium state on every resume.
        if (AppConstant.isPremium) {
            // The premium branch also hides the booster card directly. The other branch leaves
            // that card to updateBoosterCard.
            if (binding != null) {
                binding.upgradeLayout.setVisibility(View.GONE);
                binding.premiumChip.setVisibility(View.VISIBLE);
                binding.boosterCard.setVisibility(View.GONE);
            }
        } else {
            if (binding != null) {
                binding.upgradeLayout.setVisibility(View.VISIBLE);
                binding.premiumChip.setVisibility(View.GONE);
            }
            updateBoosterCard();
        }
    }

    /* ---------------------- Session controls ---------------------- */
    public final void applySessionBudget(int minutes) {
        // Changes the stored budget and then recomputes the lock and the expiry alarm. A value of
        // minutes at or below 0 keeps the current budget, raised to 0 if negative. A positive
        // value is added in long arithmetic and capped at Integer.MAX_VALUE. Example: current 30
        // plus 15 gives 45; current -3 with 0 gives 0.
        int current = appFunctions.getSessionBudgetMin();
        int newMin = minutes <= 0
                ? Math.max(0, current)
                : (int) Math.min(Integer.MAX_VALUE,
                        (long) Math.max(0, current) + minutes);
        SharedPreferences.Editor editor = appFunctions.prefsEditor;
        editor.putInt("sessionBudgetMin", newMin);
        // commit writes synchronously, so the getSessionBudgetMin call further down reads the
        // new value.
        editor.commit();
        // The new budget can move the remaining time back above thresholds that already fired.
        Arrays.fill(warningFired, false);
        if (activity == null) return;
        // The current connection's elapsed time counts as used, because it is only added to
        // sessionUsedMs on disconnect.
        long usedMs = isVpnConnected
                ? Math.max(0L, System.currentTimeMillis()
                        - appFunctions.prefs.getLong("vpnConnectedSince", 0L))
                : 0L;
        // Example: a 45-minute budget is 2,700,000 ms. With 1,200,000 used earlier and 600,000
        // connected now, 900,000 ms remain: the session is unlocked and expiry is scheduled 15
        // minutes out.
        long remaining = Math.max(0L,
                appFunctions.getSessionBudgetMin() * 60_000L
                - appFunctions.prefs.getLong("sessionUsedMs", 0L)
                - usedMs);
        // The lock is set only when nothing remains, and any positive remainder clears it.
        SessionGuard.setSessionLocked(activity, remaining == 0L);
        if (isVpnConnected && !appFunctions.isTimerAllowed()) {
            SessionGuard.scheduleExpiry(activity, remaining);
        }
    }

    /** Makes the given server the current selection. */
    public final void applyServer(VpnServerList server) {
        // A null server, as pickFastestServer returns when every server is premium, leaves the
        // current selection unchanged.
        if (server == null || activity == null || binding == null) return;
        selectedServerId = server.getId();

        Glide.with(activity)
                .load(server.getImage())
                .l(2131232468)
                .into(binding.flagImage);
        binding.countryText.setText(server.getName());

        selectedConfig = server.getConfig();
        selectedUsername = server.getUsername();
        selectedPassword = server.getPassword();
        selectedCountry = server.getName();
        selectedImage = server.getImage();

        // The host is derived last, from the config just assigned.
        selectedHost = extractHost(selectedConfig);
    }

    /**
     * Fills the caller's list view. An empty server list only reveals the caller's empty-state
     * view and creates no adapter.
     */
    public final void setupServerRecycler(RecyclerView recyclerView, ConstraintLayout emptyState) {
        if (activity == null) return;
        if (serverList.isEmpty()) {
            if (emptyState != null) emptyState.setVisibility(View.VISIBLE);
            return;
        }
        // The adapter gets the same list and click callback the fragment holds, so a click goes
        // through serverClickAction.
        vpnServerAdapter = new VpnServerAdapter(activity, serverList, serverClickAction);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setAdapter(vpnServerAdapter);
        recyclerView.setLayoutAnimation(layoutAnimationController);
    }

    /** Stop the connect watchdog if it's pending. */
    public final void cancelConnectTimeout() {
        // Safe to call any number of times, including when nothing is pending.
        if (connectTimeoutRunnable != null) {
            connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
        }
        connectTimeoutRunnable = null;
    }

    /**
     * Checks network and VPN permission, then (re)connects to the selected server.
     */
    public final void onConnectClicked() {
        // Entry point for a (re)connect. It needs a real server, a network and VPN consent before
        // it starts a tunnel.
        if (activity == null) return;
        // A config equal to GUEST_ID means no server has been chosen, so the click is ignored
        // without any message.
        if (selectedConfig.equals(AppConstant.GUEST_ID)) return;

        if (!appFunctions.isNetworkAvailable()) {
            appFunctions.showOnUiThread(activity.getString(2132017631));
            return;
        }

        // VpnService.prepare() returns an intent only when user consent is needed.
        Intent prepared = VpnService.prepare(activity);
        // Without consent, the launcher shows the system dialog and nothing connects here. What
        // happens next is left to the launcher's result callback.
        if (prepared != null) {
            vpnPrepareLauncher.launch(prepared);
            return;
        }

        // When a connection is active, the old tunnels are stopped first. The follow-up action
        // runs 700 ms later rather than at once, after disconnectVPN has sent its stop requests.
        if (isVpnConnected) {
            disconnectVPN();
            new Handler().postDelayed(new HomeFragmentAction(this, 6), 700L);
            return;
        }
        connectToVPN();
    }

    /**
     * Toggles the connection. A connected state disconnects and then shows an interstitial. A
     * disconnected state checks the network and then goes through checkAndRun.
     */
    public final void onMainButtonClicked() {
        if (isVpnConnected) {
            // The clock text is read before disconnectVPN, which resets this view to a
            // placeholder. The follow-up action therefore still gets the final duration.
            String clockText = binding.durationText.getText().toString();
            cancelConnectTimeout();
            disconnectVPN();
            rewardPurpose = 0;
            androidx.core.content.res.a_2 afterDisconnect = new androidx.core.content.res.a_2(11, this, clockText);
            appFunctions.showInterstitialAd(new androidx.core.location.AfterInterstitialAction(afterDisconnect, 1));
            return;
        }

        if (!appFunctions.isNetworkAvailable()) {
            appFunctions.showOnUiThread(activity.getString(2132017631));
            return;
        }

        // Guests are still allowed to connect; the event only requests a popup.
        if (AppConstant.GUEST_ID.equals(appFunctions.getProfileId())) {
            logEvent("on_connect_without_login");
        }

        // Premium servers (and vless configs) take the rewarded path unless the booster is active.
        boolean fastest = false;
        // The name "fastest" stands as it is, but the flag means "take the rewarded path". It is
        // true when no booster is active and either the config is vless or the matching server's
        // prime-user field is TRUE_VALUE (any case) or "1". With no server matching
        // selectedServerId it stays false.
        if (!appFunctions.isVipBoosterActive()) {
            String selected = selectedConfig;
            if (selected == null || !selected.startsWith("vless://")) {
                for (VpnServerList s : serverList) {
                    if (s.getId() == selectedServerId) {
                        fastest = AppConstant.TRUE_VALUE.equalsIgnoreCase(s.getPremium())
                                || "1".equals(s.getPremium());
                        break;
                    }
                }
            } else {
                fastest = true;
            }
        }
        // The flag becomes checkAndRun's showInterstitial argument.
        checkAndRun(fastest, new HomeFragmentAction(this, 1));
    }

    /**
     * Loads the server list, reusing a list younger than five minutes unless
     * {@code forceRefresh} is set.
     */
    public final void fetchServers(boolean forceRefresh, Runnable onComplete) {
        // Example: a list loaded at minute 0 is reused for a call at minute 4. At minute 6, or
        // with forceRefresh, a network request goes out. An empty list is never treated as a
        // usable cache.
        boolean cachedListUsable = !serverList.isEmpty()
                && System.currentTimeMillis() - serversLoadedAt < 300_000L;
        if (!forceRefresh && cachedListUsable) {
            onComplete.run();
            return;
        }
        // The request starts from the fields of a fresh AppAPI, then adds the method, the
        // managed-access version, the user id and the token. The whole JSON text is passed through
        // AppAPI.encode before it is sent.
        JsonObject json = (JsonObject) new Gson().toJsonTree(new AppAPI());
        json.addProperty(AppConstant.KEY_METHOD, AppConstant.METHOD_SERVER_LIST);
        json.addProperty("managed_access_version", Integer.valueOf(1));
        json.addProperty(AppConstant.KEY_USER_ID, appFunctions.getProfileId());
        json.addProperty("token", appFunctions.getAuthToken());

        ApiInterface apiInterface = ApiClient.getInstance().getApiService();
        Call<ServerRP> call = apiInterface.getServer(AppAPI.encode(json.toString()));
        call.enqueue(new Callback<ServerRP>() {
            @Override
            public void onFailure(Call<ServerRP> call, Throwable th) {
                // On failure the old list and timestamp stay as they were, and the caller's
                // continuation still runs if the fragment still has an activity.
                if (activity != null) onComplete.run();
            }

            @Override
            public void onResponse(Call<ServerRP> call, Response<ServerRP> response) {
                try {
                    serverRP = response.body();
                    // The list is replaced only on a TRUE_VALUE status with a non-null server
                    // array. Any other response keeps the previous list and does not renew the
                    // cache time.
                    if (serverRP != null && AppConstant.TRUE_VALUE.equals(serverRP.getStatus())
                            && serverRP.getVpnServerLists() != null) {
                        serverList.clear();
                        serverList.addAll(serverRP.getVpnServerLists());
                        // Only a successful replacement renews the five-minute window.
                        serversLoadedAt = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                }
                // Runs after both success and rejection, so the caller always gets its
                // continuation while an activity is attached.
                if (activity != null) onComplete.run();
            }
        });
    }

    /** Lowest-ping non-premium server, or the first non-premium one. */
    public final VpnServerList pickFastestServer() {
        // Pings are parsed from server names such as "Germany (45 ms)", and servers whose
        // prime-user field is exactly TRUE_VALUE are skipped. Example: "A (120ms)" and "B (45 ms)"
        // gives B.
        VpnServerList best = null;
        int bestPing = Integer.MAX_VALUE;
        for (VpnServerList s : serverList) {
            if (s.getPremium() != null && s.getPremium().equals(AppConstant.TRUE_VALUE)) continue;
            String name = s.getName();
            int ping = Integer.MAX_VALUE;
            if (name != null) {
                // The pattern needs digits, optional spaces and "ms" inside parentheses. A name
                // without it keeps Integer.MAX_VALUE.
                Matcher m = Pattern.compile("\\((\\d+)\\s*ms\\)").matcher(name);
                if (m.find()) {
                    try {
                        ping = Integer.parseInt(m.group(1));
                    } catch (Exception e) {
                        ping = Integer.MAX_VALUE;
                    }
                }
            }
            // The comparison is strict, so a server with no parsed ping is never chosen in this
            // loop. Among equal pings, the first one in the list wins.
            if (ping < bestPing) {
                bestPing = ping;
                best = s;
            }
        }
        // Fallback when no ping was parsed: the first non-premium server. The result is null when
        // the list is empty or every server is premium.
        if (best == null) {
            for (VpnServerList s : serverList) {
                if (s.getPremium() != null && s.getPremium().equals(AppConstant.TRUE_VALUE)) continue;
                return s;
            }
        }
        return best;
    }

    /* ---------------------- Rewarded interstitial ---------------------- */
    public final void loadRedeemVipAd() {
        // When reward ads are disallowed, any loaded ad is dropped. The next checks only return
        // early and keep an ad that is already loaded.
        if (!RewardAdsPolicy.isRewardAllowed()) {
            rewardedAd = null;
            return;
        }
        if (!AdsConsentGate.canShowAds() || activity == null || appFunctions.isTimerAllowed()) return;
        // Each call starts a separate load. Whichever load finishes last overwrites rewardedAd.
        RewardedInterstitialAd.load(activity, getString(2132017228),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadAdError.getCode();
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        // Policy and consent are checked again because either can change while the
                        // load is in progress.
                        rewardedAd = !RewardAdsPolicy.isRewardAllowed() || !AdsConsentGate.canShowAds() ? null : ad;
                    }
                });
    }

    /**
     * Runs {@code onUnlocked} directly when remote ads are off or the user has
     * premium access or an active booster; otherwise shows an interstitial first.
     */
    public final void checkAndRun(boolean showInterstitial, Runnable onUnlocked) {
        // With remote ads switched off, the action always runs directly and the reward purpose is
        // reset.
        if (!RemoteAdsPolicy.isActive()) {
            rewardPurpose = 0;
            onUnlocked.run();
            return;
        }

        // Users with premium access or an active booster skip to the end and run the action
        // without an ad.
        if (!AppConstant.isPremium && !appFunctions.isVipBoosterActive()) {
            if (!AppFunctions.hasPremiumAccess()) {
                if (showInterstitial) {
                    if (AppFunctions.hasPremiumAccess() && !appFunctions.isLoggedIn()) {
                        rewardPurpose = 0;
                        appFunctions.showHtmlAlert(activity.getString(2132017932));
                        return;
                    }
                }

                // The non-premium path: the action is wrapped so it runs after a plain
                // interstitial.
                if (!showInterstitial) {
                    rewardPurpose = 0;
                    appFunctions.showInterstitialAd(new androidx.core.location.AfterInterstitialAction(onUnlocked, 1));
                    return;
                }

                // The rewarded path also goes through an interstitial, using the ConsumerCallback
                // variant that rewardPurpose selects.
                if (rewardPurpose == 0) {
                    appFunctions.showInterstitialAd(new ConsumerCallback(0, this, onUnlocked));
                    return;
                }
                appFunctions.showInterstitialAd(new ConsumerCallback(1, this, onUnlocked));
                return;
            }
        }

        // Reached by premium users and users with an active booster.
        rewardPurpose = 0;
        onUnlocked.run();
    }

    /**
     * Connect to the currently selected server, unless the free session time
     * is used up or locked.
     */
    public final void connectToVPN() {
        // Returning early also cancels any watchdog left from an earlier attempt, so it cannot
        // fire against a start that never happened.
        if (activity == null || binding == null || !A()) {
            cancelConnectTimeout();
            return;
        }

        boolean blocked = false;
        boolean managed = false;
        try {
            managed = "1".equals(Uri.parse(selectedConfig).getQueryParameter("zyroManaged"));
        } catch (Exception ignored) {}
        if (!managed && activity != null && !appFunctions.isTimerAllowed()) {
            // Example: a 30-minute budget is 1,800,000 ms, so 1,800,000 ms already used counts as
            // exhausted and blocks the connect.
            boolean exhausted = appFunctions.prefs.getLong("sessionUsedMs", 0L)
                    >= appFunctions.getSessionBudgetMin() * 60_000L;
            Context context = activity;
            SharedPreferences status = context.getSharedPreferences("status", Context.MODE_PRIVATE);
            // The stored session lock counts only when the remote timer is enabled and
            // SessionGuard does not report the session as unlocked.
            boolean locked = status.getBoolean("remoteTimerEnabled", false) && !SessionGuard.hasActiveEntitlement(context)
                    ? context.getSharedPreferences("status", Context.MODE_PRIVATE).getBoolean("sessionLocked", false)
                    : false;
            // A blocked connect shows the expired card and starts no tunnel.
            if (locked || exhausted) {
                showSessionDialog(0);
                blocked = true;
            }
        }
        if (blocked) return;
        try {
            binding.statusText.setText(activity.getString(2132018171));

            // The vless prefix alone decides which tunnel runs. isXrayVpn is set before the start
            // call, so the error path reports the right tunnel.
            isXrayVpn = selectedConfig != null && selectedConfig.startsWith("vless://");
            if (isXrayVpn) {
                // Stop OpenVPN before the Xray tunnel starts.
                Context context = activity;
                if (context != null) {
                    // The other tunnel is stopped while holding the shared switch lock, so
                    // switching one way cannot interleave with stop requests from the other.
                    // OpenVPN is stopped both through its service action and by stopping its
                    // thread.
                    synchronized (VpnSwitchCoordinator.LOCK) {
                        Context applicationContext = context.getApplicationContext();
                        try {
                            applicationContext.startService(new Intent(applicationContext, OpenVPNService.class)
                                    .setAction("de.blinkt.openvpn.DISCONNECT_VPN"));
                        } catch (RuntimeException ignored) {}
                        try {
                            OpenVPNThread.stop();
                        } catch (RuntimeException ignored) {}
                    }
                }
                // The server id is passed to Xray as a string, and the credentials are not passed
                // at all.
                XrayVpnApi.startVpn(activity, selectedConfig, selectedCountry, String.valueOf(selectedServerId));
            } else {
                // Stop Xray before the OpenVPN tunnel starts.
                Context context = activity;
                if (context != null) {
                    synchronized (VpnSwitchCoordinator.LOCK) {
                        try {
                            Context applicationContext = context.getApplicationContext();
                            Intent intent = new Intent(applicationContext, XrayVpnService.class);
                            intent.setAction("com.fennerix.app.action.XRAY_STOP");
                            applicationContext.startService(intent);
                        } catch (RuntimeException ignored) {}
                    }
                }
                // Only OpenVPN receives the username and password.
                OpenVpnApi.startVpn(activity, selectedConfig, selectedCountry, selectedUsername, selectedPassword);
            }
            // Set before CONNECTED is confirmed. The watchdog below covers the case where it never
            // arrives.
            isVpnConnected = true;

            cancelConnectTimeout();
            // The watchdog is re-armed fresh for this attempt. CONNECTED, a reported failure, or a
            // disconnect cancels it.
            connectTimeoutRunnable = new HomeFragmentAction(this, 8);
            connectTimeoutHandler.postDelayed(connectTimeoutRunnable, 60_000L);
        } catch (RemoteException remoteException) {
            // A RemoteException when starting the tunnel undoes the partial start, shows the
            // connection error and reports diagnostics that name the tunnel type.
            disconnectVPN();
            appFunctions.showOnUiThread(activity.getString(2132017380));
            ZyroDiagnostics.reportDiagnostics(appFunctions, "connect_start_failed",
                    isXrayVpn ? "xray" : "openvpn", String.valueOf(selectedServerId), selectedCountry,
                    "VPN service rejected selected profile");
        }
    }

    /** Stops both tunnels, clears the session notifications and resets the UI. */
    public final void disconnectVPN() {
        // Both tunnels are told to stop whatever is active, and each step has its own try so one
        // failure does not skip the rest. Calling it twice does not double-count time, because the
        // DISCONNECTED branch clears the stamps it reads.
        try {
            if (activity != null) {
                try {
                    ProfileManager.setConntectedVpnProfileDisconnected(activity);
                } catch (Exception ignored) {}
                try {
                    Intent intent = new Intent(activity, OpenVPNService.class);
                    intent.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
                    activity.startService(intent);
                } catch (Exception ignored) {}
            }
            try {
                OpenVPNThread.stop();
            } catch (Exception ignored) {}
            // Note that context may be null here, which the surrounding try absorbs.
            try {
                Context context = activity;
                Intent intent = new Intent(context, XrayVpnService.class);
                intent.setAction("com.fennerix.app.action.XRAY_STOP");
                context.startService(intent);
            } catch (Exception ignored) {}
            if (activity != null) {
                try {
                    SessionGuard.cancelWarnings(activity);
                    ReconnectReceiver.cancelNotification(activity);
                    // Cancels the notification with the fixed id 7713, along with the session
                    // warnings and the reconnect notification.
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(7713);
                    }
                } catch (Exception ignored) {}
            }
            // Both flags are cleared before onUpdateUI, so the DISCONNECTED branch sees the final
            // state.
            isVpnConnected = false;
            isXrayVpn = false;
            // This branch adds the time just used to the budget and clears the connect stamps.
            onUpdateUI("DISCONNECTED");
            try {
                // The tick is stopped after the state update, and the duration view goes back to
                // its placeholder.
                uiHandler.removeCallbacks(trafficPollRunnable);
                binding.durationText.setText(2132017155);
            } catch (Exception e) {
            }
        } catch (Exception ignored) {}
    }

    /* ---------------------- UI state ---------------------- */
    public final void updateBoosterCard() {
        // Sets the booster card to one of four states: hidden (rewards disallowed or premium),
        // active countdown, unavailable, or offered.
        if (activity == null || binding == null) return;
        if (!RewardAdsPolicy.isRewardAllowed()) { binding.boosterCard.setVisibility(View.GONE); return; }
        // Premium access hides the booster card.
        if (AppFunctions.hasPremiumAccess() || AppConstant.isPremium) {
            binding.boosterCard.setVisibility(View.GONE);
            return;
        }
        if (appFunctions.isVipBoosterActive()) {
            binding.boosterCard.setVisibility(View.VISIBLE);
            // Minutes are rounded down but never shown below 1. For example, 90,000 ms and 30,000
            // ms both show "1m".
            long leftMs = Math.max(0L, appFunctions.prefs.getLong("vip_booster_until", 0L) - System.currentTimeMillis());
            binding.boosterTitle.setText(getString(2132018274, Math.max(1L, leftMs / 60_000L) + "m"));
            binding.boosterDescription.setText(2132018275);
            binding.boosterButton.setText(2132017208);
            binding.boosterButton.setEnabled(false);
            return;
        }
        // The card stays visible but disabled when a booster cannot be offered now.
        if (!appFunctions.shouldShowBooster()) {
            binding.boosterCard.setVisibility(View.VISIBLE);
            binding.boosterTitle.setText(2132018278);
            binding.boosterDescription.setText(2132018277);
            binding.boosterButton.setText(2132017336);
            binding.boosterButton.setEnabled(false);
            return;
        }
        // Only this state enables the button.
        binding.boosterCard.setVisibility(View.VISIBLE);
        binding.boosterTitle.setText(2132018281);
        binding.boosterDescription.setText(2132018279);
        binding.boosterButton.setText(2132018306);
        binding.boosterButton.setEnabled(true);
    }

    /**
     * Booster-card CTA: logged-in users go through the server-verified reward;
     * others are shown the loaded rewarded interstitial directly.
     */
    public final void redeemBooster() {
        // Logged-in users go through the server-verified flow. The checks below apply only to
        // users who are not logged in.
        if (appFunctions.isLoggedIn()) {
            showRewardAd("booster");
            return;
        }

        if (!RewardAdsPolicy.isRewardAllowed() || activity == null) return;
        if (!AdsConsentGate.canShowAds()) {
            showConsentFallback();
            return;
        }
        // Ineligible users get a message and no ad is shown.
        if (!appFunctions.shouldShowBooster()) {
            appFunctions.showOnUiThread(getString(2132018276));
            return;
        }
        // Without a loaded ad, the user is told and a load is started. The tap then has no further
        // effect.
        RewardedInterstitialAd ad = rewardedAd;
        if (ad == null) {
            appFunctions.showOnUiThread(activity.getString(2132017213));
            loadRedeemVipAd();
            return;
        }
        // Cleared before showing, so a second tap during the show cannot reuse the same ad.
        rewardedAd = null;

        // The profile id is captured before the ad opens, and a fresh earned flag goes to the
        // listener for this show only. Selector 0 marks the booster kind.
        final String boundProfileId = appFunctions.getProfileId();
        final AtomicBoolean earnedReward = new AtomicBoolean();

        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                loadRedeemVipAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                adError.getCode();
                rewardedAd = null;
                if (activity != null) appFunctions.showOnUiThread(getString(2132017215));
                loadRedeemVipAd();
            }
        });

        // Any reward goes through RewardListener, while dismissal and show failure only trigger a
        // reload.
        ad.show(activity, new RewardListener(this, earnedReward, boundProfileId, 0));
    }

    /**
     * Timer CTA: logged-in users go through the server-verified reward;
     * others are shown the loaded rewarded interstitial directly.
     */
    public final void redeemTime() {
        // Same flow as redeemBooster, but without the booster eligibility check. Selector 1 marks
        // the time kind.
        if (appFunctions.isLoggedIn()) {
            showRewardAd("time");
            return;
        }
        if (!RewardAdsPolicy.isRewardAllowed() || activity == null) return;
        if (!AdsConsentGate.canShowAds()) {
            showConsentFallback();
            return;
        }
        RewardedInterstitialAd ad = rewardedAd;
        if (ad == null) {
            appFunctions.showOnUiThread(activity.getString(2132017213));
            loadRedeemVipAd();
            return;
        }
        // Cleared before showing for the same reason as in redeemBooster.
        rewardedAd = null;
        final String boundProfileId = appFunctions.getProfileId();
        final AtomicBoolean earnedReward = new AtomicBoolean();
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() { rewardedAd = null; loadRedeemVipAd(); }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                adError.getCode();
                rewardedAd = null;
                if (activity != null) appFunctions.showOnUiThread(getString(2132017215));
                loadRedeemVipAd();
            }
        });
        ad.show(activity, new RewardListener(this, earnedReward, boundProfileId, 1));
    }

    /**
     * Shows the session-time card; {@code minutes <= 0} means the free time is over.
     */
    public final void showSessionDialog(int minutes) {
        // Timer-exempt users never see session cards. An open card blocks new ones, so repeated
        // calls while it is showing are dropped.
        if (activity == null || appFunctions.isTimerAllowed()) return;
        if (cardDialog != null && cardDialog.isShowing()) return;
        boolean expired = minutes <= 0;
        String title = getString(expired ? 2132018209 : 2132018214);
        // A value of 0 or below selects the expired text. Exactly 5 and exactly 2 have their own
        // bodies, and any other value, such as the 10 the first threshold passes, uses the default
        // warning body.
        String body = getString(expired
                ? 2132018208
                : minutes == 5
                    ? 2132018212
                    : minutes == 2
                        ? 2132018211
                        : 2132018210);
        // When reward ads are disallowed, the body is replaced by a string formatted with the
        // minute value.
        if (!RewardAdsPolicy.isRewardAllowed()) {
            body = getString(expired ? 2132018207 : 2132018215, minutes);
        }
        // The call-to-action label depends only on whether reward ads are allowed.
        String cta = getString(RewardAdsPolicy.isRewardAllowed()
                ? 2132018305
                : 2132017946);
        // The boolean argument is false only for an expired card while rewards are allowed. The
        // card's action goes to a HomeCallbacks built with selector 1.
        cardDialog = ZyroCardDialog.showCard(activity,
                expired ? ZyroCardDialog.Accent.RED : ZyroCardDialog.Accent.GOLD,
                2131232318, title, body,
                cta, new HomeCallbacks(this, 1),
                getString(2132017835), null,
                !expired || !RewardAdsPolicy.isRewardAllowed(), null);
    }

    /* ---------------------- Server host ---------------------- */
    public static String extractHost(String config) {
        if (config == null) return "";
        if (config.startsWith("vless://")) {
            try {
                // The string is trimmed first. URI.create throws IllegalArgumentException on
                // invalid syntax, and that yields "".
                String host = URI.create(config.trim()).getHost();
                return host != null ? host : "";
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
        // Multiline mode anchors the pattern at each line start, so "remote host1 1194" on any
        // line gives "host1". A remote line without a numeric port does not match.
        Matcher m = Pattern.compile("(?m)^\\s*remote\\s+(\\S+)\\s+\\d+").matcher(config);
        return m.find() ? m.group(1) : "";
    }

    /* ---------------------- Speed formatting ---------------------- */
    public static String formatSpeed(long bytesPerSecondSampled) {
        // Converts bytes per second to bits. At 1,000,000 bits or more it shows one decimal in
        // Mbps, below that whole Kbps. Example: 250,000 B/s is 2,000,000 bps, shown as "2.0 Mbps";
        // 5,000 B/s is 40,000 bps, shown as "40 Kbps".
        double bps = bytesPerSecondSampled * 8.0;
        if (bps >= 1_000_000L) {
            return String.format(Locale.ENGLISH, "%.1f Mbps", bps / 1_000_000L);
        }
        return String.format(Locale.ENGLISH, "%.0f Kbps", bps / 1_000d);
    }

    /** Reset baselines & show placeholders. */
    public final void resetTrafficStats() {
        // Counters for this app's own uid. TrafficStats returns -1 when they are unsupported, and
        // -1 keeps the baseline invalid, so sampleTraffic keeps resetting instead of computing.
        lastRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        lastSpeedSampleTimeMs = System.currentTimeMillis();
        // The placeholders show until the next tick yields a real sample.
        if (binding != null) {
            binding.downloadSpeedText.setText(2132018159);
            binding.uploadSpeedText.setText(2132018159);
        }
    }

    /** One traffic sample → speed, or a baseline reset when no sample can be taken. */
    public static void sampleTraffic(HomeFragment fragment) {
        // Static and fed the fragment explicitly. It expects a non-null binding, which the tick
        // has already checked.
        long now = System.currentTimeMillis();
        long rx = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        long tx = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        // A speed needs both current counters, both baselines and a clock that has moved forward.
        // The last check avoids dividing by zero.
        if (rx != -1L && tx != -1L && fragment.lastRxBytes >= 0L && fragment.lastTxBytes >= 0L
                && now > fragment.lastSpeedSampleTimeMs) {
            long dtMs = now - fragment.lastSpeedSampleTimeMs;
            // Example: over a 500 ms tick, 125,000 new bytes gives 250,000 B/s. A counter that
            // went backward is clamped to 0 instead of going negative.
            long inBps = Math.max(0L, rx - fragment.lastRxBytes) * 1000L / dtMs;
            long outBps = Math.max(0L, tx - fragment.lastTxBytes) * 1000L / dtMs;
            // The baselines roll forward only after a successful sample.
            fragment.lastRxBytes = rx;
            fragment.lastTxBytes = tx;
            fragment.lastSpeedSampleTimeMs = now;
            fragment.binding.downloadSpeedText.setText(formatSpeed(inBps));
            fragment.binding.uploadSpeedText.setText(formatSpeed(outBps));
            return;
        }
        // Tracker unavailable/unsupported or no baseline yet.
        fragment.resetTrafficStats();
    }

    /** Selects the fastest server when no real server is selected. */
    public final void applyFastestServerIfUnset() {
        // Acts only when the config still equals GUEST_ID. If pickFastestServer finds nothing,
        // applyServer receives null and nothing changes.
        if (activity != null && binding != null && selectedConfig.equals(AppConstant.GUEST_ID)) {
            applyServer(pickFastestServer());
        }
    }

    /* ---------------------- VPN state ---------------------- */
    public final void onUpdateUI(String state) {
        // Turns a tunnel state string into UI and stored state. A null or unknown state changes
        // nothing. Only CONNECTED and DISCONNECTED change isVpnConnected and the stored stamps;
        // the other states only change the display.
        Integer powerOnIcon = 2131232479;
        if (state == null) return;
        switch (state) {
            case "CONNECTED": {
                isVpnConnected = true;
                cancelConnectTimeout();
                // The stamps are written only when none exists, so repeated CONNECTED broadcasts
                // within one connection keep the original start.
                long connectedSince = appFunctions.prefs.getLong("vpnConnectedSince", 0L);
                if (connectedSince == 0L) {
                    connectedSince = System.currentTimeMillis();
                    SharedPreferences.Editor editor = appFunctions.prefsEditor;
                    editor.putLong("vpnConnectedSince", connectedSince);
                    editor.commit();
                    // A second stamp on the elapsedRealtime clock drives the budget, since that
                    // clock does not follow wall-clock changes. The wall-clock stamp drives only
                    // the displayed timer and the log minutes.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    SharedPreferences.Editor elapsedEditor = appFunctions.prefsEditor;
                    elapsedEditor.putLong("vpnConnectedElapsed", Math.max(0L, elapsedRealtime));
                    elapsedEditor.commit();
                }
                sessionStartTime = connectedSince;

                // Remember the connected server; clear the stored secrets if any write fails.
                Activity secretsActivity = appFunctions.activity;
                // The plain preferences are committed first, then the three secrets. If any write
                // fails, all three secrets are blanked, so a later restore never pairs a new
                // config with old credentials.
                SharedPreferences.Editor selectionEditor = appFunctions.prefsEditor;
                selectionEditor.putString("lastVpnCountry", selectedCountry == null ? "" : selectedCountry);
                selectionEditor.putString("lastVpnImage", selectedImage == null ? "" : selectedImage);
                selectionEditor.putInt("lastVpnId", selectedServerId);
                if (!selectionEditor.commit() || !SecureSecrets.putSecret(secretsActivity, "lastVpnConfig", selectedConfig)
                        || !SecureSecrets.putSecret(secretsActivity, "lastVpnUser", selectedUsername)
                        || !SecureSecrets.putSecret(secretsActivity, "lastVpnPass", selectedPassword)) {
                    SecureSecrets.putSecret(secretsActivity, "lastVpnConfig", "");
                    SecureSecrets.putSecret(secretsActivity, "lastVpnUser", "");
                    SecureSecrets.putSecret(secretsActivity, "lastVpnPass", "");
                }

                // Expiry is scheduled from budget minus earlier usage and this connection's time,
                // which a repeated CONNECTED must not hand back. Timer-exempt users get no expiry
                // alarm.
                if (!appFunctions.isTimerAllowed())
                    SessionGuard.scheduleExpiry(activity,
                            appFunctions.getSessionBudgetMin() * 60_000L
                            - appFunctions.prefs.getLong("sessionUsedMs", 0L)
                            - (System.currentTimeMillis() - connectedSince));
                ReconnectReceiver.cancelNotification(activity);
                // Removing before posting leaves exactly one tick pending, however often CONNECTED
                // arrives.
                uiHandler.removeCallbacks(trafficPollRunnable);
                uiHandler.postDelayed(trafficPollRunnable, 0L);
                binding.statusText.setText(activity.getString(2132018169));
                Glide.with(activity).load(Integer.valueOf(2131232454)).into(binding.powerButton);
                binding.connectedAnimation.setVisibility(View.VISIBLE);
                updateConnectedUi(true);
                // Copied to a local before the log request is built.
                final int serverId = selectedServerId;
                // Guests are not logged. For other users the request is sent with no handling of
                // the reply.
                if (!appFunctions.getProfileId().equals(AppConstant.GUEST_ID)) {
                    String profileId = appFunctions.getProfileId();
                    String serverIdStr = String.valueOf(serverId);
                    String timeNow = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    JsonObject updateServer = (JsonObject) new Gson().toJsonTree(new AppAPI());

                    updateServer.addProperty(AppConstant.KEY_METHOD, AppConstant.METHOD_CONNECTION_LOG);
                    updateServer.addProperty(AppConstant.KEY_USER_ID, profileId);
                    updateServer.addProperty("token", appFunctions.getAuthToken());

                    updateServer.addProperty(AppConstant.KEY_SERVER_ID, serverIdStr);
                    updateServer.addProperty(AppConstant.KEY_DATE, timeNow);
                    updateServer.addProperty("name", selectedCountry);
                    updateServer.addProperty("image", selectedImage);

                    ApiInterface apiInterfaceLog = ApiClient.getInstance().getApiService();
                    Call<LogRP> callLog = apiInterfaceLog.getLog(AppAPI.encode(updateServer.toString()));
                    callLog.enqueue(new Callback<LogRP>() {
                        @Override
                        public void onFailure(Call<LogRP> call, Throwable th) {}

                        @Override
                        public void onResponse(Call<LogRP> call, Response<LogRP> response) {}
                    });
                }

                // The flag is cleared first, so the link opens at most once even when CONNECTED
                // repeats.
                if (pendingFavouriteLog) {
                    pendingFavouriteLog = false;
                    if (AppConstant.mainRP.getLinkStatus().equals(AppConstant.TRUE_VALUE)) {
                        appFunctions.openUrl(AppConstant.mainRP.getLinkUrl());
                    }
                }
                break;
            }
            // This and the next two cases only show the status text and the idle icon and hide the
            // connected layout. isVpnConnected and the tick are left as they are.
            case "RECONNECTING":
                binding.statusText.setText(activity.getString(2132018178));
                Glide.with(activity).load(powerOnIcon).into(binding.powerButton);
                updateConnectedUi(false);
                return;
            case "NONETWORK":
                binding.statusText.setText(activity.getString(2132018175));
                Glide.with(activity).load(powerOnIcon).into(binding.powerButton);
                updateConnectedUi(false);
                return;
            case "AUTH":
            case "WAIT":
                binding.statusText.setText(activity.getString(2132018187));
                Glide.with(activity).load(powerOnIcon).into(binding.powerButton);
                updateConnectedUi(false);
                return;
            // Logs the session length, adds the time used to the budget, then clears both stamps.
            // Because the stamps become 0, a repeated DISCONNECTED neither logs again nor counts
            // time twice.
            case "DISCONNECTED": {
                // disconnectVPN clears isVpnConnected before it gets here, so a drop the user did
                // not ask for still finds it set.
                boolean droppedByEngine = isVpnConnected && !isXrayVpn;
                isVpnConnected = false;
                long sinceStamp = appFunctions.prefs.getLong("vpnConnectedSince", 0L);
                if (droppedByEngine && sinceStamp > 0L) ReconnectReceiver.showNotification(activity);
                if (sinceStamp > 0L) {
                    try {
                        if (appFunctions != null && !appFunctions.getProfileId().equals(AppConstant.GUEST_ID)) {
                            // The minute count uses the wall-clock stamp, rounded down. For
                            // example, 150,000 ms gives 2 minutes, and a negative difference is
                            // clamped to 0.
                            long minutesActive = (System.currentTimeMillis() - sinceStamp) / 60000L;
                            if (minutesActive < 0L) minutesActive = 0L;
                            JsonObject disconnectServer = (JsonObject) new Gson().toJsonTree(new AppAPI());
                            disconnectServer.addProperty(AppConstant.KEY_METHOD, AppConstant.METHOD_CONNECTION_LOG);
                            disconnectServer.addProperty(AppConstant.KEY_USER_ID, appFunctions.getProfileId());
                            disconnectServer.addProperty("token", appFunctions.getAuthToken());
                            disconnectServer.addProperty(AppConstant.KEY_SERVER_ID, String.valueOf(selectedServerId));
                            disconnectServer.addProperty(AppConstant.KEY_DATE, new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()));
                            disconnectServer.addProperty("mins", String.valueOf(minutesActive));
                            // This marks the disconnect log with the "no_history" flag, which the
                            // connect log does not send.
                            disconnectServer.addProperty("no_history", "1");

                            ApiInterface apiInterfaceDisconnect = ApiClient.getInstance().getApiService();
                            Call<LogRP> callDisconnect = apiInterfaceDisconnect.getLog(AppAPI.encode(disconnectServer.toString()));
                            callDisconnect.enqueue(new Callback<LogRP>() {
                                @Override
                                public void onFailure(Call<LogRP> call, Throwable th) {}

                                @Override
                                public void onResponse(Call<LogRP> call, Response<LogRP> response) {}
                            });
                        }
                    } catch (Exception ignored) {
                        // ignore stats errors
                    }
                }
                // Add the connected time to the used session time.
                long elapsedStamp = appFunctions.prefs
                        .getLong("vpnConnectedElapsed", 0L);
                // elapsedRealtime counts from boot, so after a reboot the difference can be
                // negative. Such a value, like a missing stamp, adds nothing. Example: a stamp of
                // 1,000,000 read at 1,900,000 adds 900,000 ms.
                long usedMs = elapsedStamp > 0L
                        ? SystemClock.elapsedRealtime() - elapsedStamp : 0L;
                // Timer-exempt users never have time added to their used total.
                if (usedMs > 0L && !appFunctions.isTimerAllowed()) {
                    long totalUsedMs = appFunctions.prefs.getLong("sessionUsedMs", 0L) + usedMs;
                    SharedPreferences.Editor usedEditor = appFunctions.prefsEditor;
                    usedEditor.putLong("sessionUsedMs", Math.max(0L, totalUsedMs));
                    usedEditor.commit();
                }
                // Cleared even when nothing was added, so the next CONNECTED starts fresh stamps.
                SharedPreferences.Editor sinceEditor = appFunctions.prefsEditor;
                sinceEditor.putLong("vpnConnectedSince", 0L);
                sinceEditor.commit();
                SharedPreferences.Editor elapsedEditor = appFunctions.prefsEditor;
                elapsedEditor.putLong("vpnConnectedElapsed", 0L);
                elapsedEditor.commit();
                SessionGuard.cancelWarnings(activity);
                // Resets the OpenVPN service's stored status, so a later onResume does not read a
                // stale CONNECTED.
                OpenVPNService.setDefaultStatus();
                binding.statusText.setText(activity.getString(2132017454));
                Glide.with(activity).load(powerOnIcon).into(binding.powerButton);
                binding.connectedAnimation.setVisibility(View.GONE);
                updateConnectedUi(false);
                // The tick stops here too, not only in disconnectVPN, so a tunnel that ends by
                // itself does not leave it counting from a cleared start stamp.
                uiHandler.removeCallbacks(trafficPollRunnable);
                return;
            }
            default:
                break;
        }
    }

    /** Connected state drives server details + stats. */
    public final void updateConnectedUi(boolean connected) {
        // Swaps the connected and disconnected layouts, resets traffic baselines when the stats
        // appear, sets timer visibility, and fills the server name, host and ping from the
        // selection.
        if (binding == null) return;
        binding.connectedLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
        binding.disconnectedLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        // Read before the change, so the reset below happens only on a switch from hidden to
        // visible.
        boolean wasHidden = binding.statsLayout.getVisibility()
                != View.VISIBLE;
        binding.statsLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
        binding.pingText.setVisibility(View.GONE);
        // A fresh baseline keeps the first speed shown from spanning the time the stats were
        // hidden.
        if (connected && wasHidden) resetTrafficStats();
        // Matches the tick's rule for the unmanaged case only. The next tick applies the
        // managed-lease rule on top of this.
        boolean showTimerSession = connected && !appFunctions.isTimerAllowed();
        binding.addTimeButton.setVisibility(showTimerSession
                && RewardAdsPolicy.isRewardAllowed() ? View.VISIBLE : View.GONE);
        binding.remainingTimeText.setVisibility(showTimerSession ? View.VISIBLE : View.GONE);
        if (connected && activity != null) {
            // An empty country means the selection was lost, for example after recreation, so it
            // is reloaded from storage before display.
            if (selectedCountry == null || selectedCountry.isEmpty()) {
                if (appFunctions != null) {
                    selectedCountry = appFunctions.prefs.getString("lastVpnCountry", "");
                    selectedImage = appFunctions.prefs.getString("lastVpnImage", "");
                    selectedConfig = SecureSecrets.getSecret(appFunctions.activity, "lastVpnConfig");
                    selectedUsername = SecureSecrets.getSecret(appFunctions.activity, "lastVpnUser");
                    selectedPassword = SecureSecrets.getSecret(appFunctions.activity, "lastVpnPass");
                    selectedServerId = appFunctions.prefs.getInt("lastVpnId", 0);
                    selectedHost = extractHost(selectedConfig);
                    if (selectedCountry != null && !selectedCountry.isEmpty()) {
                        binding.countryText.setText(selectedCountry);
                    }
                    if (selectedImage != null && !selectedImage.isEmpty()) {
                        Glide.with(activity).load(selectedImage).l(2131232468).into(binding.flagImage);
                    }
                }
            }

            // The host is re-derived if it is missing while a config exists.
            if ((selectedHost == null || selectedHost.isEmpty()) && selectedConfig != null && !selectedConfig.isEmpty()) {
                selectedHost = extractHost(selectedConfig);
            }

            String fullCountry = selectedCountry == null ? "" : selectedCountry;
            // The ping suffix is removed for display: "Germany (45 ms)" shows "Germany", and the
            // 45 goes to the ping view.
            String cleanCountry = fullCountry.replaceAll("\\s*\\(\\d+\\s*ms\\)", "").trim();
            String hostIp = selectedHost == null ? "" : selectedHost.trim();
            binding.serverNameText.setText(cleanCountry);
            // An em dash stands in for an unknown host.
            binding.serverHostText.setText(hostIp.isEmpty() ? "\u2014" : hostIp);

            int ping = Integer.MAX_VALUE;
            Matcher pingMatcher = Pattern.compile("\\((\\d+)\\s*ms\\)").matcher(fullCountry);
            if (pingMatcher.find()) {
                try { ping = Integer.parseInt(pingMatcher.group(1)); } catch (Exception e) { ping = Integer.MAX_VALUE; }
            }
            // Ping stays hidden, as set above, when the name carries none.
            if (ping != Integer.MAX_VALUE) {
                binding.pingText.setText(activity.getString(2132018106, Integer.valueOf(ping)));
                binding.pingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Requests the popup for the given app event. */
    public final void logEvent(String event) {
        // Requests a popup for the event with the current popup state. The result handler gets
        // popupAction as its callback. Errors are swallowed so logging never breaks the
        // caller.
        try {
            FragmentActivity context = activity;
            AppFunctions functions = appFunctions;
            HomeCallbacks callback = popupAction;
            // With no activity, nothing is requested.
            if (context != null) {
                ZyroApi.sendSessionStart(functions, ZyroPopups.getSessionId(), event, new ConsentPurchaseCallback(context, functions, callback));
            }
        } catch (Exception ignored) {}
    }

    /* ---------------------- Rewarded helpers ---------------------- */

    /**
     * Shows a message that ads are unavailable without consent and starts the
     * consent flow.
     */
    public final void showConsentFallback() {
        // Called when ads cannot be shown, either for lack of consent or, from showRewardAd, for
        // lack of a loaded ad.
        if (activity == null) return;

        String message = getString(2132017210);
        appFunctions.showOnUiThread(message);

        // After the message, the consent request runs with a follow-up action for when it
        // finishes.
        AdsConsentGate.requestConsent(activity, new HomeFragmentAction(this, 3));
    }

    /**
     * Server-verified reward: resumes a pending, unexpired reward challenge for
     * this account, or begins a new one of the given kind with the loaded ad.
     */
    public final void showRewardAd(String kind) {
        // The server-verified reward path used by logged-in users. It needs a bound view, reward
        // ads allowed, consent and a loaded ad.
        if (activity == null || binding == null || !A() || !RewardAdsPolicy.isRewardAllowed()) return;
        if (AdsConsentGate.canShowAds()) {
            RewardedInterstitialAd ad = rewardedAd;
            if (ad != null) {
                // The ad is taken before the pending check, so it is consumed on both paths below.
                rewardedAd = null;
                AppFunctions rewardFunctions = appFunctions;
                HomeCallbacks rewardAction = new HomeCallbacks(this, 3);
                String profileId = rewardFunctions.getProfileId();
                // A pending challenge is resumed only when it belongs to this profile, has a
                // non-empty challenge value and its expiry is still in the future. Any other
                // stored challenge is ignored, and a new one is begun.
                SharedPreferences pendingPrefs = activity.getSharedPreferences("status", Context.MODE_PRIVATE);
                if (profileId.equals(pendingPrefs.getString("pendingRewardAccount", ""))
                        && !pendingPrefs.getString("pendingRewardChallenge", "").isEmpty()
                        && pendingPrefs.getLong("pendingRewardExpiry", 0L) > System.currentTimeMillis()) {
                    VerifiedRewardClient.resumePendingReward(activity, rewardFunctions, rewardAction);
                    return;
                }
                // The handler gets the ad and the kind, so the ad can be shown once the server
                // answers the beginAdReward request.
                RewardChallengeHandler handler = new RewardChallengeHandler(
                        activity, profileId, rewardFunctions, rewardAction, kind, ad);
                JsonObject request = ZyroApi.createRequest("beginAdReward");
                ZyroApi.addCredentials(request, rewardFunctions);
                request.addProperty("kind", kind);
                ZyroApi.postRequest(request, handler);
                return;
            }
        }
        // Reached without consent or without a loaded ad. Both cases show the consent message and
        // start the consent request.
        showConsentFallback();
    }

}
