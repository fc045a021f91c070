/*
 * Allows rewarded ads only while the remote ad policy is unexpired and its reward flag is set.
 */
package com.fennerix.app.include;

public final class RewardAdsPolicy {
    /**
     * Missing or disabled remote flags deliberately fail closed.
     */
    public static boolean isRewardAllowed() {
        return RemoteAdsPolicy.isActive() && RemoteAdsPolicy.rewardsEnabled;
    }
}
