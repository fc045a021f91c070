/*
 * Handles the OK button of two confirmation dialogs. Mode 0 hands the stored string to
 * UpdateDestination.openUpdate, and any other mode sends a revoke request for another device's
 * session. The revoke request carries this install's own device id together with the target id.
 * Its reply goes to SettingsResultCallback mode 4, which only shows the server's message.
 */
package com.fennerix.app.fragments;

import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.InstallIdentity;
import com.fennerix.app.include.UpdateDestination;
import com.fennerix.app.include.ZyroApi;

// Opens the update destination or revokes another device's session.
public final class UpdateDialogListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final SettingsFragment fragment;
    /**
     * In the revoke mode this is the id of the device to revoke, taken from the tapped row of the
     * device list.
     */
    public final String deviceId;

    public UpdateDialogListener(SettingsFragment fragment, String deviceId, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0: // open update
            {
                UpdateDestination.openUpdate(fragment.activity, deviceId);
                break;
            }

            case 1: // revoke device
            default:
            {
                SettingsFragment f = fragment;
                AppFunctions fn = f.appFunctions;
                // installId is this install's own id, while deviceId is the target. Either one, if
                // missing, is sent as an empty string.
                String installId = InstallIdentity.getInstallId(f.activity);
                ZyroApi.Result callback = new SettingsResultCallback(f, 4);
                JsonObject request = ZyroApi.createRequest(AppConstant.ACTION_REVOKE_DEVICE);
                ZyroApi.addCredentials(request, fn);
                request.addProperty("device_id", installId != null ? installId : "");
                request.addProperty("revoke_device_id", deviceId != null ? deviceId : "");
                ZyroApi.postRequest(request, callback);
                break;
            }
        }
    }
}
