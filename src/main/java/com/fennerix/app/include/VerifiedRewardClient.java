/*
 * Verifies rewarded-ad grants with the server and applies them locally. A pending challenge and
 * the account it belongs to are kept in the "status" preferences. resumePendingReward restarts
 * verification for them, and requestRewardStatus posts a getAdRewardStatus request through ZyroApi
 * with a RewardVerifyCallback. claimReward consumes the challenge once, adding minutes to the
 * session budget and, for a booster reward, extending vip_booster_until.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

public final class VerifiedRewardClient {
    public interface Result {
        void onRewardResult(int secondsGranted, String outcome, String detail);
    }

    /** Restores reward eligibility only from the install-private pending challenge. */
    public static void resumePendingReward(FragmentActivity activity, AppFunctions app, Result result) {
        SharedPreferences status = activity.getSharedPreferences(
                "status", Context.MODE_PRIVATE);
        String pending = status.getString("pendingRewardChallenge", "");
        // A challenge is resumed only if it is exactly 64 lowercase hex characters and was staged
        // for the current profile; otherwise nothing happens.
        if (pending.matches("[a-f0-9]{64}")
                && app.getProfileId().equals(status.getString("pendingRewardAccount", ""))) {
            requestRewardStatus(0, activity, app, result, app.getProfileId(), pending);
        }
    }

    public static void requestRewardStatus(int attempt, Activity activity, AppFunctions app,
            Result result, String accountId, String challenge) {
        // Stops silently when the screen is going away or the signed-in account differs from the
        // one the challenge was staged for, so no status is requested for another account.
        if (activity.isFinishing() || activity.isDestroyed()
                || !accountId.equals(app.getProfileId())) {
            return;
        }
        // The attempt count is handed to the callback unchanged; this method never increments it.
        RewardVerifyCallback callback = new RewardVerifyCallback(
                attempt, activity, app, result, accountId, challenge);
        JsonObject request = ZyroApi.createRequest("getAdRewardStatus");
        ZyroApi.addCredentials(request, app);
        request.addProperty("challenge", challenge);
        ZyroApi.postRequest(request, callback);
    }

    /**
     * Applies a verified reward once for the pending challenge of the current
     * account and clears the pending reward state.
     */
    public static synchronized boolean claimReward(FragmentActivity activity, AppFunctions app,
            String challenge, int secondsGranted) {
        SharedPreferences status = activity.getSharedPreferences(
                "status", Context.MODE_PRIVATE);
        String pending = status.getString("pendingRewardChallenge", "");
        // A claim must match the stored challenge and account and grant 60 to 86,400 seconds.
        // Class-level synchronization and the synchronous commit mean a second claim in this
        // process finds the challenge already removed.
        if (!challenge.equals(pending)
                || !app.getProfileId().equals(status.getString("pendingRewardAccount", ""))
                || secondsGranted < 60
                || secondsGranted > 86400) {
            return false;
        }
        SharedPreferences.Editor edit = status.edit();
        int budget = app.getSessionBudgetMin();
        // Only whole minutes count: 150 seconds adds 2, so a budget of 60 becomes 62. The long sum
        // and the min keep a huge budget from overflowing, and a negative budget counts as 0.
        int granted = secondsGranted / 60;
        budget = granted > 0
                ? (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, budget) + granted)
                : Math.max(0, budget);
        edit.putInt("sessionBudgetMin", budget)
                .remove("pendingRewardChallenge")
                .remove("pendingRewardAccount")
                .remove("pendingRewardExpiry");
        if ("booster".equals(
                status.getString("pendingRewardKind", ""))) {
            long entitlementBase = status.getLong("vip_booster_until", 0L);
            // The booster window extends from whichever is later, now or the current end; 600
            // seconds adds 600,000 ms.
            edit.putLong("vip_booster_until",
                    Math.max(System.currentTimeMillis(), entitlementBase)
                            + secondsGranted * 1_000L);
        }
        // Every change goes into one synchronous commit, and its result is returned.
        return edit.remove("pendingRewardKind").commit();
    }
}
