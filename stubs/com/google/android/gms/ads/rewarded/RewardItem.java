// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (AdMob): the reward an ad carries.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
