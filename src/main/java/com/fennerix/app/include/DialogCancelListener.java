/*
 * Routes a dialog cancel either to a card-dialog action or to LaunchVPN, chosen by mode.
 */
package com.fennerix.app.include;

import android.content.DialogInterface;

import de.blinkt.openvpn.LaunchVPN;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public DialogCancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0 -> {
                // Mode 0 requires target to be an OnAction, and any other mode requires a
                // LaunchVPN; otherwise the cast throws ClassCastException.
                ((ZyroCardDialog.OnAction) target).run();
            }
            default -> {
                LaunchVPN.c((LaunchVPN) target, dialog);
            }
        }
    }
}
