/*
 * Click listener for card-dialog buttons that closes the dialog and then runs its optional action.
 */
package com.fennerix.app.include;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final ZyroCardDialog.OnAction action;

    public DialogClickListener(Dialog dialog, ZyroCardDialog.OnAction action, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // Both branches behave the same, so mode does not change the outcome.
        switch (mode) {
            case 0 -> {
                // The dialog is dismissed before the action runs. A null action only dismisses.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
            default -> {
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        }
    }
}
