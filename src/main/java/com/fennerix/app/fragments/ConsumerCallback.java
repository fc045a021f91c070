/*
 * Turns boolean results into follow-up steps, with target and callback typed by the action.
 * Actions 0 and 1 drive the reward-ad flow on HomeFragment by writing rewardPurpose and
 * running the queued Runnable. Both check RemoteAdsPolicy.isActive() first, so when the policy is
 * off the Runnable runs whatever the ad did. Any other action is a once-only gate: the first
 * accept wins the shared AtomicBoolean, and every later result is dropped.
 */
package com.fennerix.app.fragments;

import android.content.Context;

import com.fennerix.app.R;
import com.fennerix.app.include.RemoteAdsPolicy;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Boolean result callbacks.
 * <ul>
 *   <li>action 0 — reward ad load result: run the action directly when ads are off, otherwise report the result.</li>
 *   <li>action 1 — reward ad result: run the action unless the ad failed while ads are on.</li>
 *   <li>other actions — forward the first result only to the wrapped consumer.</li>
 * </ul>
 */
public final class ConsumerCallback implements Consumer {
    public final int action;
    public final Object target;
    public final Object callback;

    public ConsumerCallback(int action, Object target, Object callback) {
        this.action = action;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void accept(Object object) {
        switch (action) {
            case 0: {
                HomeFragment fragment = (HomeFragment) target;
                Runnable runnable = (Runnable) callback;
                Boolean loaded = (Boolean) object;
                // With the policy off, the load result is ignored: rewardPurpose goes back
                // to 0 and the action runs at once.
                if (!RemoteAdsPolicy.isActive()) {
                    fragment.rewardPurpose = 0;
                    runnable.run();
                } else if (!loaded) {
                    if (fragment.activity != null) {
                        fragment.appFunctions.showOnUiThread(fragment.getString(R.string.reward_ad_failed));
                    }
                } else {
                    // A loaded ad sets rewardPurpose to 1, and on this path the Runnable is
                    // not run.
                    fragment.rewardPurpose = 1;
                    Context context = fragment.activity;
                    if (context != null) {
                        fragment.appFunctions.showOnUiThread(context.getString(R.string.reward_ad_loaded));
                    }
                }
                break;
            }
            case 1: {
                HomeFragment fragment = (HomeFragment) target;
                Runnable runnable = (Runnable) callback;
                // The action runs when the result is true or the policy is off, and both of those
                // paths reset rewardPurpose to 0. A false result with the policy on only
                // shows the failure message.
                if ((Boolean) object || !RemoteAdsPolicy.isActive()) {
                    fragment.rewardPurpose = 0;
                    runnable.run();
                } else if (fragment.activity != null) {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.reward_ad_failed));
                }
                break;
            }
            default: {
                AtomicBoolean completed = (AtomicBoolean) target;
                Consumer delegate = (Consumer) callback;
                Boolean result = (Boolean) object;
                // compareAndSet succeeds once only, so any second result, true or false, is
                // dropped. The flag is still consumed when delegate is null.
                if (completed.compareAndSet(false, true) && delegate != null) {
                    delegate.accept(result);
                }
                break;
            }
        }
    }
}
