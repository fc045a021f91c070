/*
 * Handles a popup's secondary button. It logs a secondary_clicked event with the current popup
 * session id, then runs the action with an empty extra string. The primary path in
 * RewardChallengeHandler.run differs: it logs cta_clicked and passes its stored extra.
 */
package com.fennerix.app.include;

import android.app.Activity;

public final class SecondaryActionHandler implements ZyroCardDialog.OnAction {
    public final AppFunctions app;
    public final String account;
    public final Activity activity;
    public final String kind;
    public final ZyroPopups.Action action;

    public SecondaryActionHandler(AppFunctions app, String account, Activity activity, String kind, ZyroPopups.Action action) {
        this.app = app;
        this.account = account;
        this.activity = activity;
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        String sessionId = ZyroPopups.getSessionId();
        ZyroApi.sendPopupEvent(app, account, "secondary_clicked", sessionId);
        ZyroPopups.handleAction(activity, kind, "", action);
    }
}
