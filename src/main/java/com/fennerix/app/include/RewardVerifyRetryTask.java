/*
 * Runs the next reward-verification poll after RewardVerifyCallback found the reward not verified
 * yet. The attempt it was handed is the one that just failed, so the next poll goes out with the
 * attempt count raised by one; that is what lets polling reach the callback's attempt limit.
 */
package com.fennerix.app.include;

import android.app.Activity;

public final class RewardVerifyRetryTask implements Runnable {
    public final int attempt;
    public final Activity activity;
    public final AppFunctions app;
    public final VerifiedRewardClient.Result callback;
    public final String account;
    /** The challenge being verified (RewardVerifyCallback carries it under this name). */
    public final String kind;

    public RewardVerifyRetryTask(
            int attempt,
            Activity activity,
            AppFunctions app,
            VerifiedRewardClient.Result callback,
            String account,
            String kind) {
        this.attempt = attempt;
        this.activity = activity;
        this.app = app;
        this.callback = callback;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // requestRewardStatus itself stops when the activity is gone or the account changed.
        VerifiedRewardClient.requestRewardStatus(attempt + 1, activity, app, callback, account, kind);
    }
}
