/*
 * Grants rewards when a rewarded ad reports that the user earned one: kind 0 extends the daily VIP
 * booster, and every other kind adds 30 to the session budget. An AtomicBoolean shared with the ad
 * flow lets only the first callback proceed. A grant is then dropped when the profile has changed
 * since the listener was created or RewardAdsPolicy no longer allows rewards.
 */
package com.fennerix.app.fragments;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.fennerix.app.R;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.RewardAdsPolicy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardListener implements OnUserEarnedRewardListener
{
    public final int kind;

    /**
     * Shared with the code that shows the ad; once set, no later callback that uses the same flag
     * can grant again.
     */
    public final AtomicBoolean rewarded;

    public final HomeFragment fragment;

    /**
     * The profile id captured when the listener was built; a reward earned after a switch to
     * another profile is discarded.
     */
    public final String expectedUser;

    public RewardListener(HomeFragment fragment, AtomicBoolean rewarded, String expectedUser, int kind) { this.kind = kind; this.fragment = fragment; this.rewarded = rewarded; this.expectedUser = expectedUser; }

    @Override
    public final void onUserEarnedReward(RewardItem reward)
    {
        switch (kind) {
            case 0: {
                // The flag is set before the checks below, so a reward rejected by a check still
                // uses up this flag.
                if (!rewarded.compareAndSet(false, true))
                    return;
                HomeFragment hf = fragment;
                String currentUser = hf.appFunctions.getProfileId();
                if (!java.util.Objects.equals(expectedUser, currentUser))
                    return;
                if (!RewardAdsPolicy.isRewardAllowed())
                    return;
                // Kind 0 also needs shouldShowBooster; the date stored below is written only
                // after that check passes.
                if (!hf.appFunctions.shouldShowBooster())
                    return;
                AppFunctions af = hf.appFunctions;
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .format(Calendar.getInstance().getTime());
                // Stores today's date from the device calendar as yyyy-MM-dd with Locale.US
                // digits.
                af.prefsEditor.putString("last_booster_date", today).apply();
                // The booster runs two hours past now or past the end of a running booster
                long base = Math.max(System.currentTimeMillis(), af.prefs.getLong("vip_booster_until", 0L));
                af.prefsEditor.putLong("vip_booster_until", base + 7200000L).apply();
                // The booster adds 120 to the session budget, and the other kind below adds 30;
                // updateBoosterCard then shows the new end time.
                hf.applySessionBudget(120);
                hf.updateBoosterCard();
                if (hf.activity != null) {
                    hf.appFunctions.showOnUiThread(hf.getString(R.string.vip_booster_reward_claimed));
                }

                break;
            }

            default:
                if (!rewarded.compareAndSet(false, true))
                    return;
                HomeFragment hf = fragment;
                String currentUser = hf.appFunctions.getProfileId();
                if (!java.util.Objects.equals(expectedUser, currentUser))
                    return;
                if (!RewardAdsPolicy.isRewardAllowed())
                    return;
                hf.applySessionBudget(30);
                if (hf.activity != null)
                    hf.appFunctions.showOnUiThread(hf.activity.getString(R.string.time_credit_added));

                break;
        }
    }
}
