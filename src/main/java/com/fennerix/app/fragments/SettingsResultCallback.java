/*
 * Receives ZyroApi replies for the settings screen and turns them into fragment state, preferences
 * or dialogs, with the mode fixed at construction choosing the handling. Each branch first checks
 * that the fragment still has an activity and is attached, because a reply can arrive after the
 * user has left the screen. A settings load copies server values into the fragment and the
 * "status" preferences, then redraws. A save reports any failure and then calls loadSettings
 * either way. The device-session reply builds a list dialog whose row taps go to
 * ConfirmDialogListener mode 1.
 */
package com.fennerix.app.fragments;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fennerix.app.include.AppPickerDialog;
import com.fennerix.app.include.ZyroApi;

import de.blinkt.openvpn.R;

// API result handler for SettingsFragment; `mode` selects which request it answers.
public final class SettingsResultCallback implements ZyroApi.Result, AppPickerDialog.OnPicked
{
    /**
     * 0 is the settings load, 1 the device sessions and 2 the save. Modes 3, 4 and any other value
     * only show the reply's message.
     */
    public final int mode;
    public final SettingsFragment fragment;

    public SettingsResultCallback(SettingsFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onResult(JsonObject result)
    {
        switch (mode)
        {
            case 0: // loadSettings
            {
                SettingsFragment f = fragment;
                if (f.activity == null || !f.isAdded())
                    break;

                if (ZyroApi.isStatusOk(result))
                {
                    // Absent keys fall back to defaults. wifi_warn defaults to "1", so the warning
                    // stays on unless the server sends exactly "0"; split_mode defaults to "off".
                    f.customDns = ZyroApi.optString(result, "custom_dns", "");
                    f.customDnsEnabled = ZyroApi.isFlagSet(result, "dns_allowed");
                    f.wifiWarn = !"0".equals(ZyroApi.optString(result, "wifi_warn", "1"));
                    f.splitMode = ZyroApi.optString(result, "split_mode", "off");
                    f.splitApps = ZyroApi.optString(result, "split_apps", "");
                    // Cached under the same "status" file and wifiWarn key that the toggle handler
                    // in SettingsClickAction writes.
                    f.activity.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putString("customDns", f.customDns).putBoolean("wifiWarn", f.wifiWarn).putString("splitMode", f.splitMode).putString("splitApps", f.splitApps).apply();
                    f.buildRows();
                }
                break;
            }

            case 1: // checkMyDevice
            {
                SettingsFragment f = fragment;
                if (f.activity == null || !f.isAdded())
                    break;

                // A failed status shows a generic error and opens no dialog.
                if (!ZyroApi.isStatusOk(result))
                {
                    f.appFunctions.showOnUiThread(f.getString(R.string.error));
                    break;
                }

                final JsonArray sessions = result.getAsJsonArray("sessions");
                if (sessions == null || sessions.size() == 0)
                {
                    f.appFunctions.showOnUiThread(f.getString(R.string.no_other_devices));
                    break;
                }

                // Three parallel arrays indexed by list position let the tap handler map a tapped
                // row back to its device id and its current-session flag.
                CharSequence[] items = new CharSequence[sessions.size()];
                final String[] deviceIds = new String[sessions.size()];
                final boolean[] isCurrent = new boolean[sessions.size()];

                for (int i = 0; i < sessions.size(); i++)
                {
                    JsonObject device = sessions.get(i).getAsJsonObject();
                    deviceIds[i] = ZyroApi.optString(device, "device_id", "");
                    isCurrent[i] = ZyroApi.isFlagSet(device, "is_current");
                    // A missing name falls back to "Device". For example, name "Phone" and
                    // platform "android" give "Phone (android)", plus the current-device suffix
                    // when is_current is set.
                    String label = ZyroApi.optString(device, "device_name", "Device") + " (" + ZyroApi.optString(device, "platform", "") + ")";

                    if (isCurrent[i])
                        label += " — " + f.getString(R.string.current_device);

                    items[i] = label;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(f.activity);
                builder.setTitle(R.string.my_devices);
                // The list has no checked state. A tap passes the flags, ids and labels to
                // ConfirmDialogListener mode 1, which decides what to do by row index.
                builder.a.q = new ConfirmDialogListener(f, isCurrent, deviceIds, items, 1);
                builder.a.o = items;
                builder.setNegativeButton(R.string.close, null);
                builder.show();
                break;
            }

            case 2: // saveSettings
                if (fragment.activity != null && fragment.isAdded())
                {
                    if (!ZyroApi.isStatusOk(result))
                        fragment.appFunctions.showOnUiThread(ZyroApi.optString(result, "message", fragment.getString(R.string.error)));

                    // The reload runs on success and failure alike.
                    fragment.loadSettings();
                }
                break;

            case 3: // split app picker, revoke device
            default:
            {
                // Falls back to the generic error string when the reply has no message.
                SettingsFragment f = fragment;
                if (f.activity != null && f.isAdded())
                    f.appFunctions.showOnUiThread(ZyroApi.optString(result, "message", f.getString(R.string.error)));
                break;
            }
        }
    }
}
