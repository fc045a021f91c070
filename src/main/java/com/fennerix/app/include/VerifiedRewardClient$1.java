/*
 * Full-screen ad callback for a reward flow. Dismissal runs the supplied RewardGrantTask. A
 * failure to show removes the staged challenge and reports zero seconds with an explanatory
 * message through HomeCallbacks. The three references are fixed at construction and held for the
 * callback's lifetime.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.fennerix.app.fragments.HomeCallbacks;

class VerifiedRewardClient$1 extends FullScreenContentCallback {
    public final RewardGrantTask dismissAction;
    public final Activity activity;
    public final HomeCallbacks rewardCallback;

    public VerifiedRewardClient$1(RewardGrantTask dismissAction, Activity activity,
            HomeCallbacks rewardCallback) {
        this.dismissAction = dismissAction;
        this.activity = activity;
        this.rewardCallback = rewardCallback;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Granting is left entirely to the task; this callback writes no preferences on dismissal.
        dismissAction.run();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        // Drop the staged challenge when the ad cannot be shown.
        activity.getSharedPreferences("status", Context.MODE_PRIVATE)
                .edit().remove("pendingRewardChallenge").commit();
        // Zero seconds and an empty outcome tell the caller that nothing was granted.
        rewardCallback.onRewardResult(0, "",
                "The ad could not be shown. No reward was charged or claimed.");
    }
}
