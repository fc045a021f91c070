// Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener (AdMob): told the reward a
// rewarded ad carries once it has been watched.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
