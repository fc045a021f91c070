/*
 * Callback for a rewarded-ad load that receives either the loaded RewardedAd or a LoadAdError;
 * both handlers throw instead of storing anything.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class ThrowingRewardedLoadCallback extends RewardedAdLoadCallback {

    @Override
    public final void onAdLoaded(@NonNull RewardedAd ad) {
        throw null;
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        throw null;
    }
}
