/*
 * Handles dialog button presses by kind: kind 0 is the rate prompt's positive button for a
 * HomeFragment owner, and any other kind opens UpdateDestination with an Activity owner. The owner
 * is stored as Object and cast per kind, so the wrong owner type throws ClassCastException only
 * when the button is pressed.
 */
package com.fennerix.app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.UpdateDestination;
import com.fennerix.app.include.ZyroApi;

public final class RateDialogListener implements DialogInterface.OnClickListener
{
    public final int kind;

    public final Object owner;

    public final String url;

    public RateDialogListener(String url, int kind, Object owner) { this.kind = kind; this.owner = owner; this.url = url; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind) {
            case 0: {
                HomeFragment hf = (HomeFragment) owner;
                // The labelled block lets a successful store intent skip the web fallback and
                // still reach the reporting code below.
                openPage: {
                    try {
                        // Only a URL that parseHttpsUri accepts goes further; a null result is
                        // turned into an exception, which shows the invalid-details message.
                        Uri uri = AppFunctions.parseHttpsUri(url);
                        if (uri == null) {
                            throw new IllegalArgumentException("HTTPS URL required");
                        }
                        // For a play.google.com host, the store page opens for this app's own
                        // package name, whatever the URL says. If no app can handle it, the code
                        // falls through to opening the https URL.
                        if ("play.google.com".equalsIgnoreCase(uri.getHost())) {
                            try {
                                hf.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + hf.activity.getPackageName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                break openPage;
                            } catch (ActivityNotFoundException ignored) {
                                // fall through to web
                            }
                        }
                        hf.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        hf.appFunctions.showOnUiThread(hf.getString(R.string.invalid_details));
                    }
                }

                // "rated" is reported even when opening the page failed; with a null callback the
                // response is ignored, and the dialog is then dismissed.
                AppFunctions af = hf.appFunctions;
                JsonObject request = ZyroApi.createRequest(AppConstant.API_RATE_PROMPT);
                ZyroApi.addCredentials(request, af);
                request.addProperty("action", "rated");
                ZyroApi.postRequest(request, null);
                dialog.dismiss();
                break;
            }

            default:
                UpdateDestination.openUpdate((Activity) owner, url);
                break;
        }
    }
}
