/*
 * Refreshes the pack screen when it runs, then shows the given status message unless that message
 * equals AppConstant.NO_STATUS_TEXT.
 */
package com.fennerix.app.activity;

import com.fennerix.app.include.AppConstant;

public final class BuyPackRefreshRunnable implements Runnable {
    public final ActivityBuyPack activity;
    public final String message;

    public BuyPackRefreshRunnable(ActivityBuyPack activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // Does nothing once the activity is finishing or destroyed, so views being torn down are
        // not touched.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) return;
        this.activity.updateUi();
        if (!AppConstant.NO_STATUS_TEXT.equals(this.message)) this.activity.binding.statusText.setText(this.message);
    }
}
