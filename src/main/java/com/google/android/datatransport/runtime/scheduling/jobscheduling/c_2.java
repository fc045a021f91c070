/*
 * App code (merged lambdas under a library name).
 * 8: InAppPacks' product details reply: on OK the details are kept and a copy is handed to the
 *    registered listener on the UI thread.
 * 9: the rewarded ad's reward: starts the reward verification task.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.fennerix.app.include.InAppPacks;
import com.fennerix.app.include.RewardGrantTask;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class c_2 implements ProductDetailsResponseListener, OnUserEarnedRewardListener {
    public final Object owner;
    public final int kind;

    public c_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        InAppPacks packs = (InAppPacks) owner;
        if (packs.disposed || billingResult.getResponseCode() != 0 || list == null) {
            return;
        }
        packs.productDetails.addAll(list);
        ArrayList copy = new ArrayList(packs.productDetails);
        packs.activity.runOnUiThread(new androidx.core.content.res.a_2(14, packs, copy));
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        ((RewardGrantTask) owner).run();
    }
}
