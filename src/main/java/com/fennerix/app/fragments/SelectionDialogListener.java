/*
 * Records the row index tapped in a single-choice dialog into the shared one-element array, which
 * the dialog's OK listener reads later. Every mode does the same thing, so the mode only tags
 * which dialog the listener serves.
 */
package com.fennerix.app.fragments;

import android.content.DialogInterface;

// Stores the index picked in a single-choice dialog.
public final class SelectionDialogListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final int[] selection;

    public SelectionDialogListener(int[] selection, int mode)
    {
        this.mode = mode;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0: // selectDns
                selection[0] = which;
                break;

            case 1: // language
                selection[0] = which;
                break;

            case 2: // splitMode
            default:
                selection[0] = which;
                break;
        }
    }
}
