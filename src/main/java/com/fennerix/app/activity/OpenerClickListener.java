/*
 * Handles two opener screen buttons, each using an extra argument whose type depends on the
 * action. Action 0 casts the argument to a String and passes it to UpdateDestination.openUpdate.
 * Any other action casts it to a Dialog, dismisses it, starts MainActivity and finishes the
 * opener.
 */
package com.fennerix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fennerix.app.include.UpdateDestination;

public final class OpenerClickListener implements View.OnClickListener {
    public final int action;
    public final OpenerActivity activity;
    /**
     * Must be a String for action 0 and a Dialog otherwise; any other type fails the cast in
     * onClick.
     */
    public final Object argument;

    @Override
    public final void onClick(View view) {
        int action = this.action;
        OpenerActivity openerActivity = this.activity;
        Object obj = this.argument;
        switch (action) {
            case 0:
                UpdateDestination.openUpdate(openerActivity, (String) obj);
                return;
            default:
                Dialog dialog = (Dialog) obj;
                // The dialog is dismissed before the activity finishes, so it does not remain
                // attached to a closing window.
                dialog.dismiss();
                openerActivity.startActivity(new Intent(openerActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                openerActivity.finish();
                return;
        }
    }

    public OpenerClickListener(OpenerActivity openerActivity, Object obj, int action) {
        this.action = action;
        this.activity = openerActivity;
        this.argument = obj;
    }
}
