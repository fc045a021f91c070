/*
 * Turns a popup JSON object from the server into a card dialog and routes its button actions. A
 * "url" action opens an HTTPS link, "dismiss" does nothing, and any other action is handed to the
 * caller's Action callback. Each shown popup is reported together with a session id that lasts for
 * the process.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.fennerix.app.R;

// Shows a server-configured popup card and reports the actions taken on it.
public class ZyroPopups {

    public static void handleAction(Activity activity, String action, String url, Action callback) {
        try {
            // A "url" action with an empty url skips this branch and reaches the callback as
            // "url". The link opens only when parseHttpsUri returns a uri, and exceptions, such as
            // no app able to view it, are ignored.
            if ("url".equals(action) && !url.isEmpty()) {
                Uri uri = AppFunctions.parseHttpsUri(url);
                if (uri != null) activity.startActivity(new Intent("android.intent.action.VIEW", uri));
            } else if (!"dismiss".equals(action) && callback != null) {
                callback.onAction(action);
            }
        } catch (Exception ignored) {
        }
    }

    // Generated once per process run and reused afterwards.
    public static String cachedSessionId;
    public static String getSessionId() {
        if (cachedSessionId == null) {
            // The id is the hex of the current millis followed by the hex of a random number below
            // 65535; for example, time 255 and random 16 give "ff10".
            cachedSessionId = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString((int) (Math.random() * 65535d));
        }
        return cachedSessionId;
    }

    public static void showPopup(final Activity activity, final AppFunctions appFunctions, JsonObject popup, final Action callback) {
        final String popupId = ZyroApi.optString(popup, "id", "");
        final String title = ZyroApi.optString(popup, "title", "");
        String message = ZyroApi.optString(popup, "message", "");
        final String ctaText = ZyroApi.optString(popup, "cta_text", "OK");
        final String ctaAction = ZyroApi.optString(popup, "cta_action", "dismiss");
        final String ctaUrl = ZyroApi.optString(popup, "cta_url", "");
        String secondaryText = ZyroApi.optString(popup, "secondary_text", "");
        final String secondaryAction = ZyroApi.optString(popup, "secondary_action", "dismiss");
        // Only the exact string "0" makes the popup non-cancelable; a missing or any other value
        // keeps it cancelable.
        boolean cancelable = !"0".equals(ZyroApi.optString(popup, "dismissible", "1"));
        // A popup with neither title nor message is skipped, and no "shown" event is sent for it.
        if (title.isEmpty() && message.isEmpty()) return;

        ZyroCardDialog.Accent accent;
        int icon;
        // The primary action picks the accent colour and the icon; an unknown action gets cyan
        // with the megaphone icon.
        if ("subscribe".equals(ctaAction)) {
            accent = ZyroCardDialog.Accent.GOLD;
            icon = R.drawable.ic_crown;
        } else if ("referral".equals(ctaAction)) {
            accent = ZyroCardDialog.Accent.GREEN;
            icon = R.drawable.ic_invite;
        } else if ("login".equals(ctaAction) || "signup".equals(ctaAction)) {
            accent = ZyroCardDialog.Accent.CYAN;
            icon = R.drawable.ic_profile;
        } else if ("install_app".equals(ctaAction)) {
            accent = ZyroCardDialog.Accent.GREEN;
            icon = R.drawable.ic_download;
        } else {
            accent = ZyroCardDialog.Accent.CYAN;
            icon = R.drawable.ic_megaphone;
        }

        // The secondary button gets a label only when it has text and the popup is cancelable; its
        // handler is passed either way. The last argument is built from appFunctions and the popup
        // id.
        ZyroCardDialog.showCard(activity, accent, icon, title, message, ctaText,
                new RewardChallengeHandler(appFunctions, popupId, activity, ctaAction, ctaUrl, callback),
                secondaryText.isEmpty() || !cancelable ? null : secondaryText,
                new SecondaryActionHandler(appFunctions, popupId, activity, secondaryAction, callback),
                cancelable, new com.google.android.datatransport.runtime.scheduling.jobscheduling.ApiReplyHandler(6, appFunctions, popupId));

        // Sent right after showCard, so the "shown" event is recorded whatever the user does next.
        ZyroApi.sendPopupEvent(appFunctions, popupId, "shown", getSessionId());
    }

    public interface Action {
        void onAction(String action);
    }
}
