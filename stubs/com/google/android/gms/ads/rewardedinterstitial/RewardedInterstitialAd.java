// Stand-in for com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd (AdMob):
// loads at once; when shown it reports the reward it carries (REWARD: 1 "reward") and closes
// (see FullScreenAd).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public class RewardedInterstitialAd extends FullScreenAd {
    /**
     * The same fixed reward for every ad unit; AdMob reports the reward set for the ad unit.
     */
    static final RewardItem REWARD = new RewardItem(1, "reward");

    private final String adUnitId;
    private ServerSideVerificationOptions verificationOptions;

    RewardedInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        RewardedInterstitialAd ad = new RewardedInterstitialAd(adUnitId);
        onMain(() -> callback.onAdLoaded(ad));
    }

    /**
     * Only stored; nothing here reads it.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.verificationOptions = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showNow(listener, REWARD);
    }
}
