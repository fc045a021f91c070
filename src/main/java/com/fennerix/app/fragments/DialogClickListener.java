/*
 * Handles dialog button presses by kind: kind 0 reports the rate prompt's "later" choice to the
 * server for a HomeFragment owner, kind 1 opens UpdateDestination from a SettingsFragment's
 * activity, and any other kind opens it from an Activity owner. The owner is cast per kind, so a
 * mismatched owner fails on click.
 */
package com.fennerix.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.UpdateDestination;
import com.fennerix.app.include.ZyroApi;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int kind;

    public final Object owner;

    public DialogClickListener(Object owner, int kind) { this.kind = kind; this.owner = owner; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind) {
            case 0: {
                HomeFragment hf = (HomeFragment) owner;
                AppFunctions af = hf.appFunctions;
                JsonObject request = ZyroApi.createRequest(AppConstant.API_RATE_PROMPT);
                ZyroApi.addCredentials(request, af);
                request.addProperty("action", "later");
                // The report is fire-and-forget: the null callback means the response is never
                // read, and the dialog is dismissed right away.
                ZyroApi.postRequest(request, null);
                dialog.dismiss();
                break;
            }

            case 1:
                SettingsFragment sf = (SettingsFragment) owner;
                UpdateDestination.openUpdate(sf.activity, "");
                break;

            default:
                UpdateDestination.openUpdate((Activity) owner, "");
                break;
        }
    }
}
