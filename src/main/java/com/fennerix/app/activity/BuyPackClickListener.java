/*
 * Routes clicks on the pack screen by the action code given at construction. Code 0 reloads the
 * packs, 1 closes the screen, and any other code opens the Play Store subscription page for this
 * app's package.
 */
package com.fennerix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class BuyPackClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityBuyPack activity;

    public BuyPackClickListener(ActivityBuyPack activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.packs.reload();
                return;
            case 1:
                this.activity.finish();
                return;
            default:
                // Open the Play Store subscription management page for this app
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?package="
                        + this.activity.getPackageName()));
                try {
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    // If no activity can open the view intent, startActivity throws. The catch
                    // shows a message instead.
                    this.activity.functions.showOnUiThread(this.activity.getString(2132017841));
                }
        }
    }
}
