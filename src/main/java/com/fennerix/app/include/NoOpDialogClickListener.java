/*
 * Lets a dialog button keep only the dialog's own default behaviour, such as closing it, with no
 * extra work.
 */
package com.fennerix.app.include;

import android.content.DialogInterface;

// Dialog button handler that does nothing.
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
