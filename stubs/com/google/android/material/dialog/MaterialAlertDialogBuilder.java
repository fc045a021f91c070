/*
 * Stand-in for Material Components' com.google.android.material.dialog.MaterialAlertDialogBuilder:
 * the appcompat AlertDialog.Builder with the given theme; setMessage, setCancelable,
 * setNegativeButton, create and show are the builder's and dialog's own.
 */
package com.google.android.material.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder {
    public MaterialAlertDialogBuilder(Context context, int overrideThemeResId) {
        super(context, overrideThemeResId);
    }
}
