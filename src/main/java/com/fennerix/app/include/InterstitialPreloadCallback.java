/*
 * Callback for the preload started by loadInterstitialAd. It stores the ad in the shared field
 * only if ads are still allowed when it arrives, and it always clears interstitialLoading so a
 * later preload can start.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialPreloadCallback extends InterstitialAdLoadCallback {
    public InterstitialPreloadCallback() {
    }

    @Override
    public final void onAdLoaded(@NonNull InterstitialAd ad) {
        // Consent or policy may have changed while loading; the ad is discarded rather than kept
        // if they no longer allow it.
        AppFunctions.interstitialAd = AdsConsentGate.canShowAds() ? ad : null;
        AppFunctions.interstitialLoading = false;
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        AppFunctions.interstitialAd = null;
        // Without this reset, the guard in loadInterstitialAd would block every later preload.
        AppFunctions.interstitialLoading = false;
        AdsConsentGate.canShowAds();
    }
}
