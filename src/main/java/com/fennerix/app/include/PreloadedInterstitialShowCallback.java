/*
 * Full-screen callback for a preloaded interstitial. When the ad is dismissed or fails to show, it
 * starts the next preload and then reports true or false through the once wrapper from
 * showInterstitialAd.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.function.Consumer;

class PreloadedInterstitialShowCallback extends FullScreenContentCallback {
    public final AppFunctions owner;
    public final Consumer<Boolean> onDone;

    public PreloadedInterstitialShowCallback(AppFunctions owner, Consumer<Boolean> onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // The next preload starts before the caller is told, so it is already pending when the
        // caller continues; it may still do nothing if ads are gated.
        owner.loadInterstitialAd();
        onDone.accept(true);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        owner.loadInterstitialAd();
        onDone.accept(false);
    }
}
