/*
 * Applies the confirmed choice from the DNS dialog (mode 0) or the split-mode dialog (any other
 * mode). It reads the index SelectionDialogListener stored and maps it through a value array in
 * the same index order. DNS choices and the "off" split mode are applied and saved at once;
 * "allow" or "block" instead open the app picker.
 */
package com.fennerix.app.fragments;

import android.content.DialogInterface;

import com.fennerix.app.include.AppPickerDialog;

import de.blinkt.openvpn.R;

// Applies the choice confirmed in the DNS or split-mode dialog.
public final class ChoiceDialogListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final SettingsFragment fragment;
    public final String[] items;
    public final int[] selection;

    public ChoiceDialogListener(SettingsFragment fragment, String[] items, int[] selection, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0: // customDns
                // `which` is ignored because it identifies the OK button; the selection array
                // holds the row index.
                fragment.customDns = items[selection[0]];
                fragment.buildRows();
                fragment.saveSettings();
                break;

            default: // splitMode
            {
                int selected = selection[0];
                String newMode = items[selected];
                SettingsFragment f = fragment;
                f.splitMode = newMode;

                // For "allow" or "block", splitMode is already changed in the fragment but not yet
                // saved here. The picker is given SettingsResultCallback mode 3 as its callback.
                if ("off".equals(f.splitMode))
                {
                    f.buildRows();
                    f.saveSettings();
                }
                else
                {
                    String title = f.getString("allow".equals(f.splitMode) ? R.string.split_allow : R.string.split_block);
                    AppPickerDialog.showPickerDialog(f.activity, title, f.splitApps, new SettingsResultCallback(f, 3));
                }
                break;
            }
        }
    }
}
