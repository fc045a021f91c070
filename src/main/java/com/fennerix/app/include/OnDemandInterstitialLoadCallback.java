/*
 * Callback for the on-demand load in showInterstitialAd. A loaded ad is shown right away, never
 * stored in the shared field, and only after the gating checks pass again. Any failure reports
 * false and starts an ordinary preload for next time.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.function.Consumer;

class OnDemandInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AppFunctions owner;
    public final Consumer<Boolean> onDone;

    public OnDemandInterstitialLoadCallback(AppFunctions owner, Consumer<Boolean> onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void onAdLoaded(@NonNull InterstitialAd ad) {
        // The callback is attached before the checks, so a show that fails later still reports
        // through OnDemandInterstitialShowCallback.
        ad.setFullScreenContentCallback(new OnDemandInterstitialShowCallback(this));
        // The activity may have finished or consent changed during the load; in either case the ad
        // is dropped and the caller gets false.
        if (owner.activity != null && !owner.activity.isFinishing() && RemoteAdsPolicy.isActive() && AdsConsentGate.canShowAds() && !AppFunctions.hasPremiumAccess()) {
            // Updated before show, so the 25-second throttle counts from this attempt.
            AppFunctions.lastInterstitialShownAt = System.currentTimeMillis();
            ad.show(owner.activity);
        } else {
            onDone.accept(false);
        }
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // A failed on-demand load still tries to build up a preload for the next call.
        owner.loadInterstitialAd();
        onDone.accept(false);
    }
}
