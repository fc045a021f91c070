/*
 * Full-screen callback for an interstitial loaded on demand. It reaches the owner and the
 * once-wrapped callback through OnDemandInterstitialLoadCallback, starts a new preload, and then
 * reports true on dismissal or false on a failure to show.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class OnDemandInterstitialShowCallback extends FullScreenContentCallback {
    public final OnDemandInterstitialLoadCallback parent;

    public OnDemandInterstitialShowCallback(OnDemandInterstitialLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        parent.owner.loadInterstitialAd();
        parent.onDone.accept(true);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        parent.owner.loadInterstitialAd();
        parent.onDone.accept(false);
    }
}
