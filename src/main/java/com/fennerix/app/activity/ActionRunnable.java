/*
 * Runs one of four deferred tasks on a target whose type depends on the action. Action 0 clears
 * MainActivity's exitPending. Action 1 refreshes ActivityBuyPack's adapter. Action 2 loads
 * MainActivity's banner into its container. Any other value moves from
 * OpenerActivity to MainActivity. A target of the wrong type for its action fails the cast with a
 * ClassCastException.
 */
package com.fennerix.app.activity;

import android.content.Intent;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final Object target;

    @Override
    public final void run() {
        int action = this.action;
        Object obj = this.target;
        switch (action) {
            case 0:
                ((MainActivity) obj).exitPending = false;
                return;
            case 1:
                ActivityBuyPack activityBuyPack = (ActivityBuyPack) obj;
                // The adapter is called only while the activity is neither finishing nor
                // destroyed; otherwise the run does nothing.
                if (!activityBuyPack.isFinishing() && !activityBuyPack.isDestroyed()) {
                    activityBuyPack.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 2:
                ((MainActivity) obj).appFunctions.loadBannerAd(MainActivity.binding.bannerAd.bannerContainer);
                return;
            default:
                OpenerActivity openerActivity = (OpenerActivity) obj;
                // MainActivity is started in a fresh task and the opener is finished, so it is
                // left off the back stack.
                openerActivity.startActivity(new Intent(openerActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                openerActivity.finish();
                return;
        }
    }

    public ActionRunnable(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }
}
