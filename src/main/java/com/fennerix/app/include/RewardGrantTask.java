/*
 * Starts reward-verification polling for a challenge attached to a shown ad. A flag shared with
 * other holders makes this happen once per challenge.
 */
package com.fennerix.app.include;

import android.app.Activity;

import com.fennerix.app.fragments.HomeCallbacks;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardGrantTask implements Runnable {
    public final AtomicBoolean executed;
    public final Activity activity;
    public final AppFunctions app;
    public final String account;
    public final String challenge;
    public final HomeCallbacks fragment;

    public RewardGrantTask(AtomicBoolean executed, Activity activity, AppFunctions app, String account, String challenge, HomeCallbacks fragment) {
        this.executed = executed;
        this.activity = activity;
        this.app = app;
        this.account = account;
        this.challenge = challenge;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Runs at most once.
        if (executed.compareAndSet(false, true)) {
            // compareAndSet lets only the first caller through, even across threads. Polling
            // starts at attempt 0 with the stored challenge.
            VerifiedRewardClient.requestRewardStatus(0, activity, app, fragment, account, challenge);
        }
    }
}
