/*
 * Interstitial load callback that keeps the loaded ad only if ads can still be shown at arrival,
 * and clears the shared ad on failure. Unlike InterstitialPreloadCallback, it never clears
 * interstitialLoading.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class SharedInterstitialLoadCallback extends InterstitialAdLoadCallback {

    @Override
    public final void onAdLoaded(@NonNull InterstitialAd ad) {
        // Consent or policy may have changed during the load, so the check is made again here.
        AppFunctions.interstitialAd = AdsConsentGate.canShowAds() ? ad : null;
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        AppFunctions.interstitialAd = null;
    }
}
