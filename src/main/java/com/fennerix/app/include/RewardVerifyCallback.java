/*
 * Handles one reward-verification poll. When the server marks the reward verified, it reports the
 * granted seconds. Otherwise it schedules another poll through RewardVerifyRetryTask on the main
 * looper after 5 s, and gives up with a pending message once the attempt count reaches 11.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

/**
 * Handles a reward verification poll and retries it while the reward is
 * not verified yet. Does nothing once {@link #activity} is gone or the
 * account has changed.
 */
public final class RewardVerifyCallback implements ZyroApi.Result {
    /**
     * Poll counter carried through each retry and compared against the limit below.
     */
    public final int attempt;
    public final Activity activity;
    public final AppFunctions app;
    public final VerifiedRewardClient.Result callback;
    public final String account;
    public final String kind;

    public RewardVerifyCallback(
            int attempt,
            Activity activity,
            AppFunctions app,
            VerifiedRewardClient.Result callback,
            String account,
            String kind) {
        this.attempt = attempt;
        this.activity = activity;
        this.app = app;
        this.callback = callback;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public final void onResult(JsonObject response) {
        Activity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AppFunctions app = this.app;
        String profileId = app.getProfileId();
        String account = this.account;
        if (!account.equals(profileId)) return;
        boolean statusOk = ZyroApi.isStatusOk(response);
        VerifiedRewardClient.Result callback = this.callback;
        String kind = this.kind;
        if (statusOk && ZyroApi.isFlagSet(response, "verified")) {
            int seconds = 0;
            try {
                // A non-numeric value leaves seconds at 0, which then fails the range check.
                seconds = Integer.parseInt(ZyroApi.optString(response, "seconds", "0"));
            } catch (NumberFormatException ignored) {
            }
            // Only accept durations between one minute and one day.
            if (seconds >= 60 && seconds <= 86400) {
                callback.onRewardResult(seconds, kind, "Reward verified.");
            }
            // A verified response never retries, even when its seconds value was rejected and no
            // callback was made.
            return;
        }
        // Not verified yet: retry in 5s until the attempt limit is reached.
        int attempt = this.attempt;
        // At attempt 11 or later, polling ends with zero seconds and an empty kind, so the caller
        // gets a message instead of a reward.
        if (attempt >= 11) {
            callback.onRewardResult(0, "", "Reward verification is pending. It will be checked again when you return.");
            return;
        }
        // A failed status also reaches this point and is retried. The current attempt value is
        // handed to the retry task unchanged.
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        new RewardVerifyRetryTask(
                                attempt, activity, app, callback, account, kind),
                        5_000L);
    }
}
