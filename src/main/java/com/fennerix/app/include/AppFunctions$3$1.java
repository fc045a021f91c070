/*
 * Full-screen callback for an interstitial loaded on demand. It reaches the owner and the
 * once-wrapped callback through AppFunctions$3, starts a new preload, and then reports true on
 * dismissal or false on a failure to show.
 */
package com.fennerix.app.include;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AppFunctions$3$1 extends FullScreenContentCallback {
    public final AppFunctions$3 parent;

    public AppFunctions$3$1(AppFunctions$3 parent) {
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
