// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (AdMob): events of a shown
// full-screen ad. The stand-in ads close as soon as they are shown, so only dismissal comes.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
