// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (AdMob): the type the rewarded load
// callback names; the app loads rewarded interstitials instead, so nothing loads one here.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenAd;

public abstract class RewardedAd extends FullScreenAd {
}
