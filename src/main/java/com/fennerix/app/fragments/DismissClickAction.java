/*
 * Dismisses the dialog whose button was clicked, whatever action code it holds. Case 0 and the
 * default share one branch, and the which argument is ignored.
 */
package com.fennerix.app.fragments;

import android.content.DialogInterface;

/**
 * Dialog button listener that dismisses the dialog.
 */
public final class DismissClickAction implements DialogInterface.OnClickListener {
    public final int action;

    public DismissClickAction(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
