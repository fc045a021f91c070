/*
 * Dispatches taps on the settings screen's controls by the action index fixed at construction, so
 * one class serves many buttons. Some actions act at once: launching system screens, sharing,
 * toggling the Wi-Fi warning or opening pages. Others post a ZyroApi request whose answer arrives
 * in SettingsResultCallback, and the rest build a single-choice dialog. Each dialog shares a
 * one-element int array between a SelectionDialogListener, which records every row tap, and a
 * ChoiceDialogListener or ConfirmDialogListener, which reads it when OK is pressed. All actions
 * read and write state held on the SettingsFragment passed in.
 */
package com.fennerix.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.google.gson.JsonObject;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.InstallIdentity;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.include.ZyroLocale;

import de.blinkt.openvpn.R;

// Click handler for the controls of SettingsFragment; `action` selects which control was tapped.
public final class SettingsClickAction implements View.OnClickListener
{
    /**
     * Values 0 to 9 pick specific handlers; every other value, including negative ones, falls
     * through to the rate-the-app branch.
     */
    public final int action;
    public final SettingsFragment fragment;

    public SettingsClickAction(SettingsFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        switch (action)
        {
            case 0: // openVpnSettings
            {
                SettingsFragment f = fragment;
                // The VPN settings screen is tried first and the hint is shown only if starting it
                // did not throw. On failure the general settings screen is tried, and the error
                // message appears only when both attempts throw.
                try
                {
                    f.startActivitySafely(new Intent("android.settings.VPN_SETTINGS"));
                    f.appFunctions.showOnUiThread(f.getString(R.string.vpn_settings_hint));
                }
                catch (Exception e)
                {
                    try
                    {
                        f.startActivitySafely(new Intent("android.settings.SETTINGS"));
                    }
                    catch (Exception e2)
                    {
                        f.appFunctions.showOnUiThread(f.getString(R.string.error));
                    }
                }
                break;
            }

            case 1: // share
            {
                Activity activity = fragment.appFunctions.activity;
                try
                {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.app_name));
                    // The shared text is a newline, the app name, a blank line, then the store
                    // listing address built from the running package name, so it always points at
                    // this installed package.
                    String shareText = "\n" + activity.getString(R.string.app_name) + "\n\n";
                    shareText = shareText + "https://play.google.com/store/apps/details?id=" + activity.getApplication().getPackageName();
                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                    // Any exception while building or starting the share chooser is swallowed, so
                    // the user gets no feedback if sharing fails.
                    activity.startActivity(Intent.createChooser(shareIntent, "choose one"));
                }
                catch (Exception e)
                {
                    // Ignored.
                }
                break;
            }

            case 2: // appSplash request
            {
                SettingsFragment f = fragment;
                View button = view;
                // The button is disabled before the request is posted so repeated taps cannot send
                // duplicates while it is in flight. The button is handed to the callback object on
                // the next line together with the fragment.
                button.setEnabled(false);
                com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler callback = new com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler(3, f, button);
                JsonObject request = ZyroApi.createRequest("appSplash");
                // The request always carries user id "0", whatever profile is signed in.
                request.addProperty("user_id", "0");
                ZyroApi.postRequest(request, callback);
                break;
            }

            case 3: // wifiWarn toggle
            {
                SettingsFragment f = fragment;
                // The flipped value is written to the "status" preferences and the screen is
                // redrawn. Only a non-guest profile also sends it to the server through
                // saveSettings, so for guests the change stays on this device.
                f.wifiWarn = !f.wifiWarn;
                f.activity.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putBoolean("wifiWarn", f.wifiWarn).apply();
                f.buildRows();
                if (!AppConstant.GUEST_ID.equals(f.appFunctions.getProfileId()))
                    f.saveSettings();
                break;
            }

            case 4: // splitMode
            {
                SettingsFragment f = fragment;
                CharSequence[] items = new CharSequence[] {f.getString(R.string.split_off), f.getString(R.string.split_allow), f.getString(R.string.split_block)};
                String[] values = new String[] {"off", "allow", "block"};
                // Defaults to index 0 ("off") when the stored mode matches none of the three
                // values. A null splitMode also lands here without error, because equals is called
                // on the array value.
                int selectedItem = 0;

                for (int i = 0; i < 3; i++)
                {
                    if (values[i].equals(f.splitMode))
                        selectedItem = i;
                }

                // The one-element array lets the row listener and the OK listener share the
                // current choice. It starts at the preselected index, so pressing OK without
                // tapping a row keeps the current mode.
                final int[] selectedHolder = new int[] {selectedItem};
                AlertDialog.Builder builder = new AlertDialog.Builder(f.activity);
                builder.setTitle(R.string.split_mode_title);
                builder.a.o = items;
                builder.a.q = new SelectionDialogListener(selectedHolder, 2);
                builder.a.t = selectedItem;
                builder.a.s = true;
                builder.setPositiveButton(android.R.string.ok, new ChoiceDialogListener(f, values, selectedHolder, 1));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }

            case 5: // selectDns
                // When the server has not allowed custom DNS, only a message is shown and no
                // dialog opens.
                if (!fragment.customDnsEnabled)
                {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.dns_disabled));
                }
                else
                {
                    // Values and labels are parallel arrays in the same index order, so the row
                    // index picked in the dialog selects the string that ChoiceDialogListener
                    // stores in customDns. Each non-first value is a comma-separated pair of
                    // resolver addresses.
                    String[] dnsValues = new String[] {"", "1.1.1.1,1.0.0.1", "94.140.14.14,94.140.15.15", "8.8.8.8,8.8.4.4"};
                    CharSequence[] dnsItems = new CharSequence[] {fragment.getString(R.string.dns_none), "Cloudflare (1.1.1.1)", "AdGuard (94.140.14.14)", "Google (8.8.8.8)"};
                    int dnsSelected = 0;

                    for (int i = 0; i < 4; i++)
                    {
                        if (dnsValues[i].equals(fragment.customDns))
                            dnsSelected = i;
                    }

                    final int[] selectedHolder = new int[] {dnsSelected};
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                    builder.setTitle(R.string.custom_dns_title);
                    builder.a.o = dnsItems;
                    builder.a.q = new SelectionDialogListener(selectedHolder, 0);
                    builder.a.t = dnsSelected;
                    builder.a.s = true;
                    builder.setPositiveButton(android.R.string.ok, new ChoiceDialogListener(fragment, dnsValues, selectedHolder, 0));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
                break;

            case 6: // navigate
                try
                {
                    // Any exception thrown while navigating is ignored, so the tap then simply
                    // does nothing.
                    Navigation.a(fragment.activity).navigate(2131362247);
                }
                catch (Exception e)
                {
                    // Ignored.
                }
                break;

            case 7: // checkMyDevice
                // Guests get only a hint; device sessions are queried only for signed-in profiles.
                if (AppConstant.GUEST_ID.equals(fragment.appFunctions.getProfileId()))
                {
                    fragment.appFunctions.showOnUiThread(fragment.getString(R.string.device_free_hint));
                }
                else
                {
                    AppFunctions f = fragment.appFunctions;
                    // A missing device id is sent as an empty string so the field is always
                    // present. The reply goes to SettingsResultCallback mode 1, which builds the
                    // device list.
                    String deviceId = InstallIdentity.getInstallId(fragment.activity);
                    SettingsResultCallback callback = new SettingsResultCallback(fragment, 1);
                    JsonObject request = ZyroApi.createRequest(AppConstant.ACTION_DEVICE_SESSIONS);
                    ZyroApi.addCredentials(request, f);
                    request.addProperty("device_id", deviceId != null ? deviceId : "");
                    ZyroApi.postRequest(request, callback);
                }
                break;

            case 8: // language
            {
                SettingsFragment f = fragment;
                String[][] languages = ZyroLocale.getLanguages();
                String currentLang = ZyroLocale.getSavedLanguage(f.activity);
                // Exactly five rows are read. The loop assumes getLanguages returns at least five
                // rows, each with a code at index 0 and a display name at index 1; fewer rows
                // would throw an index-out-of-bounds exception.
                CharSequence[] langNames = new CharSequence[5];
                int selected = 0;

                for (int i = 0; i < 5; i++)
                {
                    langNames[i] = languages[i][1];
                    if (languages[i][0].equals(currentLang))
                        selected = i;
                }

                final int[] selectedHolder = new int[] {selected};
                AlertDialog.Builder builder = new AlertDialog.Builder(f.activity);
                builder.setTitle(R.string.language);
                builder.a.o = langNames;
                builder.a.q = new SelectionDialogListener(selectedHolder, 1);
                builder.a.t = selected;
                builder.a.s = true;
                // The OK listener also receives the current language, so it can skip the restart
                // when the choice is unchanged.
                builder.setPositiveButton(android.R.string.ok, new ConfirmDialogListener(f, languages, selectedHolder, currentLang, 0));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }

            case 9: // privacy policy
                fragment.appFunctions.openUrl("https://app-provider.example/privacy_policy.php");
                break;

            default: // rateApp
                fragment.appFunctions.openUrl("https://play.google.com/store/apps/details?id=" + fragment.activity.getPackageName());
                break;
        }
    }
}
