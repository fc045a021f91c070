// Part of the AdMob stand-in (no library class of this name): what the full-screen ads share.
// An ad loads at once (the callback runs on the main looper); when shown it closes at once
// (dismissal on the main looper). A rewarded ad first reports the reward it carries, as the SDK
// does when an ad has been watched to the end, then closes.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd() {
    }

    protected static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    protected final void setCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Shows the ad: the reward (when there is a listener) and then the dismissal. */
    protected final void showNow(OnUserEarnedRewardListener rewardListener, RewardItem reward) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        onMain(() -> {
            if (rewardListener != null) rewardListener.onUserEarnedReward(reward);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
