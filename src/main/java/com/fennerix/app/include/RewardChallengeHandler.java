/*
 * Serves two roles, chosen by the constructor. As an API result it takes a reward challenge from
 * the server, stores it and shows a rewarded interstitial ad bound to that challenge. As a dialog
 * action it logs a popup click and performs the popup's action. The two Object fields hold
 * different types in each role. onResult must only run on instances from the first constructor,
 * and run only on instances from the second, or the casts throw ClassCastException.
 */
package com.fennerix.app.include;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.gson.JsonObject;
import com.fennerix.app.fragments.HomeCallbacks;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardChallengeHandler implements ZyroApi.Result, ZyroCardDialog.OnAction {
    public final Activity activity;
    public final String account;
    public final AppFunctions app;
    // The reward callback when handling a challenge, or the popup's extra string.
    public final Object fragment;
    public final String kind;
    // The rewarded ad when handling a challenge, or the popup's action.
    public final Object rewardedAd;

    public RewardChallengeHandler(
            FragmentActivity activity,
            String account,
            AppFunctions app,
            HomeCallbacks fragment,
            String kind,
            RewardedInterstitialAd rewardedAd) {
        this.activity = activity;
        this.account = account;
        this.app = app;
        this.fragment = fragment;
        this.kind = kind;
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void onResult(JsonObject response) {
        HomeCallbacks fragment = (HomeCallbacks) this.fragment;
        RewardedInterstitialAd rewardedAd = (RewardedInterstitialAd) this.rewardedAd;
        Activity activity = this.activity;
        // Skipped when the activity is closing or the profile changed since the request, so no ad
        // is shown for a stale account.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AppFunctions app = this.app;
        String profileId = app.getProfileId();
        String account = this.account;
        if (!account.equals(profileId)) return;
        String challenge = ZyroApi.optString(response, "challenge", "");
        // The challenge must be exactly 64 lowercase hex characters. A missing one defaults to an
        // empty string and fails this test.
        if (ZyroApi.isStatusOk(response)
                && challenge.matches("[a-f0-9]{64}")
                && RewardAdsPolicy.isRewardAllowed()) {
            // commit writes synchronously, so the challenge, account, kind and a wall-clock expiry
            // 30 minutes (1,800,000 ms) ahead are stored before the ad opens.
            activity.getSharedPreferences("status", 0)
                    .edit()
                    .putString("pendingRewardChallenge", challenge)
                    .putString("pendingRewardAccount", account)
                    .putLong("pendingRewardExpiry", System.currentTimeMillis() + 1_800_000L)
                    .putString("pendingRewardKind", kind)
                    .commit();
            // The challenge goes out as custom data with the ad's server-side verification, tying
            // the reward to this request.
            rewardedAd.setServerSideVerificationOptions(
                    new ServerSideVerificationOptions.Builder()
                            .setCustomData(challenge)
                            .build());
            // One flag is shared by the task handed to both the full-screen callback and the show
            // listener, so whichever fires first starts verification and the other does nothing.
            AtomicBoolean executed = new AtomicBoolean();
            RewardGrantTask task =
                    new RewardGrantTask(executed, activity, app, account, challenge, fragment);
            rewardedAd.setFullScreenContentCallback(
                    new VerifiedRewardClient$1(task, activity, fragment));
            rewardedAd.show(
                    activity, new com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2(task, 9));
            return;
        }
        // Any rejected response reports zero seconds, using the server's message when one is
        // present.
        fragment.onRewardResult(
                0,
                "",
                ZyroApi.optString(
                        response,
                        "message",
                        "Verified rewards are unavailable right now."));
    }

    @Override
    public void run() {
        // Second role: extra and actionButton come from the second constructor.
        String extra = (String) this.fragment;
        ZyroPopups.Action actionButton = (ZyroPopups.Action) this.rewardedAd;
        String sessionId = ZyroPopups.getSessionId();
        // The click is logged with the popup session id before the action runs.
        ZyroApi.sendPopupEvent(app, account, "cta_clicked", sessionId);
        ZyroPopups.handleAction(activity, kind, extra, actionButton);
    }

    public RewardChallengeHandler(
            AppFunctions app,
            String account,
            Activity activity,
            String kind,
            String extra,
            ZyroPopups.Action actionButton) {
        this.app = app;
        this.account = account;
        this.activity = activity;
        this.kind = kind;
        this.fragment = extra;
        this.rewardedAd = actionButton;
    }
}
