/*
 * Recolors an AlertDialog when it is shown: window background, title and message text, and the
 * positive and negative buttons, from the app's color resources. It must be registered before
 * show(), since it only acts on that show event and looks up the dialog's views then, when they
 * exist.
 */
package com.fennerix.app.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/** Applies the app's colors to the window background, title, message and buttons of a dialog once it is shown. */
public final class DialogThemeShowListener implements DialogInterface.OnShowListener {
    private final ProfileActivity activity;
    /**
     * Kept separately because onShow receives only a DialogInterface.
     */
    private final AlertDialog dialog;

    public DialogThemeShowListener(ProfileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ProfileActivity a = activity;
        Window w = dialog.getWindow();
        // With no window the background stays default, but text colors are still applied.
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(a, 2131100526)));
        }
        // title and message share one text color, the buttons another
        int alertTextColor = ContextCompat.getColor(a, 2131100528);
        int buttonColor = ContextCompat.getColor(a, 2131100516);
        TextView title = dialog.findViewById(2131361871);
        TextView message = dialog.findViewById(android.R.id.message);
        // Views not found are skipped rather than failing.
        if (title != null) {
            title.setTextColor(alertTextColor);
        }
        if (message != null) {
            message.setTextColor(alertTextColor);
        }
        // A button that comes back null here is left untouched.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
        }
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
        }
    }
}
