/*
 * Handles two confirmations whose payload comes as three loosely typed objects, cast according to
 * the mode. Mode 0 gets the language table, the selection array and the current language code. Any
 * other mode gets the current-session flags, device ids and row labels of the device list. Mode 0
 * saves a changed language and relaunches the app; the other mode opens a revoke confirmation
 * whose OK goes to UpdateDialogListener mode 1.
 */
package com.fennerix.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import de.blinkt.openvpn.R;

import java.io.Serializable;

// Handles the language confirmation and the tap on a device in the device list.
public final class ConfirmDialogListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final SettingsFragment fragment;
    /**
     * These fields must hold the types the construction mode implies, or the casts in onClick
     * throw ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Serializable third;

    public ConfirmDialogListener(SettingsFragment fragment, Object first, Object second, Serializable third, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0: // language
            {
                String[][] languages = (String[][]) first;
                int[] selection = (int[]) second;
                String currentLang = (String) third;

                // Column 0 of the chosen row is the language code. Picking the current language
                // does nothing, which avoids a needless restart.
                String newLang = languages[selection[0]][0];

                if (!newLang.equals(currentLang))
                {
                    SettingsFragment f = fragment;
                    try
                    {
                        // A failure to save the preference is swallowed and the restart still goes
                        // ahead.
                        f.activity.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putString("appLang", newLang).apply();
                    }
                    catch (Exception e)
                    {
                        // Ignored.
                    }

                    // Restart the app so the new language takes effect.
                    Intent restart = f.activity.getPackageManager().getLaunchIntentForPackage(f.activity.getPackageName());
                    if (restart != null)
                    {
                        // CLEAR_TOP with NEW_TASK starts the launch activity afresh, and
                        // finishAffinity then closes this task's activities, so every screen is
                        // recreated under the saved language.
                        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        f.startActivitySafely(restart);
                        f.activity.finishAffinity();
                    }
                }
                break;
            }

            default: // checkMyDevice
            {
                boolean[] isCurrent = (boolean[]) first;
                String[] deviceIds = (String[]) second;
                CharSequence[] items = (CharSequence[]) third;

                // Here `which` is the tapped row index, because this listener handles the list
                // items. The session on this device cannot be revoked.
                if (isCurrent[which])
                {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.cannot_revoke_current));
                }
                else
                {
                    final String deviceId = deviceIds[which];
                    final String deviceName = items[which].toString();
                    SettingsFragment f = fragment;
                    AlertDialog.Builder builder = new AlertDialog.Builder(f.activity);
                    builder.setTitle(R.string.revoke_device);
                    // The row label is shown as the message. It never carries the current-device
                    // suffix, because that row is rejected above.
                    builder.setMessage(deviceName);
                    // Passes the tapped row's device id as the revoke target.
                    builder.setPositiveButton(R.string.revoke_device, new UpdateDialogListener(f, deviceId, 1));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
                break;
            }
        }
    }
}
