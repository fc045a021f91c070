/*
 * App code (merged lambdas under a library name): reply handlers of ZyroApi requests and the
 * dismiss action of a popup card.
 * 2: MoreFragment, install-app reply for a promoted app.
 * 3: SettingsFragment, reply of the "check for update" request (the button is re-enabled).
 * 4: MainActivity, reply of the periodic update check (UpdateNotice throttles it).
 * 6: popup card dismissed: reports a "dismissed" popup event.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import android.app.AlertDialog;

import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.fragments.MoreFragment;
import com.fennerix.app.fragments.SettingsFragment;
import com.fennerix.app.fragments.UpdateDialogListener;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.UpdateDestination;
import com.fennerix.app.include.UpdateNotice;
import com.fennerix.app.include.ZyroApi;
import com.fennerix.app.include.ZyroCardDialog;
import com.fennerix.app.include.ZyroPopups;
import com.fennerix.app.list.MoreAppList;
import com.google.gson.JsonObject;

/**
 * One handler object serves several reply callbacks and one card action, picked by kind; owner and
 * value must hold the types that kind casts them to, or the cast throws ClassCastException. Kinds
 * 2, 3 and 4 arrive through onResult, while run ignores kind and always acts as the dismiss
 * action.
 */
public final class ApiReplyHandler implements ZyroApi.Result, ZyroCardDialog.OnAction {
    /**
     * Chooses the branch in onResult; any value other than 2, 3 or 4 makes onResult do nothing.
     */
    public final int kind;
    public final Object owner;
    public final Object value;

    /**
     * The constructor only stores its arguments; no check ties kind to the types of owner and
     * value.
     */
    public ApiReplyHandler(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    /** The update URL of an appSplash reply when it offers a newer version than 16, else null. */
    private static String offeredUpdateUrl(JsonObject response) {
        // A non-OK status or an unset update flag means no offer, before the version is read at
        // all.
        if (!ZyroApi.isStatusOk(response) || !ZyroApi.isFlagSet(response, "app_update_status")) {
            return null;
        }
        int version;
        try {
            // An absent version falls back to an empty string, so parseInt throws and the catch
            // returns null; "abc" ends the same way.
            version = Integer.parseInt(ZyroApi.optString(response, "app_new_version", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        String url = ZyroApi.optString(response, "app_redirect_url", "");
        Uri target = UpdateDestination.parseAllowedUri(url);
        // For example, version 17 with an allowed URL returns that URL, while version 16 or a URL
        // that parseAllowedUri rejects returns null; the raw string is returned, not the parsed
        // Uri.
        return version <= 16 || target == null ? null : url;
    }

    @Override
    public void onResult(JsonObject response) {
        switch (kind) {
            case 2: {
                MoreFragment fragment = (MoreFragment) owner;
                MoreAppList app = (MoreAppList) value;
                // A detached fragment or a released binding ends here, before the loading
                // animation is touched.
                if (fragment.activity == null || !fragment.isAdded() || fragment.binding == null) {
                    return;
                }
                fragment.binding.loadingAnimation.setVisibility(View.GONE);
                // The reply's message is shown whatever the status, with the generic error text as
                // fallback.
                fragment.appFunctions.showOnUiThread(ZyroApi.optString(response, "message", fragment.activity.getString(R.string.error)));
                if (ZyroApi.isStatusOk(response)) {
                    // Only an OK reply marks the app claimed and refreshes the list; the link
                    // opens only if it is non-null and non-empty.
                    app.markClaimed();
                    if (fragment.moreAppsAdapter != null) {
                        fragment.moreAppsAdapter.notifyDataSetChanged();
                    }
                    String link = app.getLink();
                    if (link != null && !link.isEmpty()) {
                        fragment.appFunctions.openUrl(link);
                    }
                }
                return;
            }
            case 3: {
                SettingsFragment fragment = (SettingsFragment) owner;
                View button = (View) value;
                // The button is re-enabled before the fragment checks, so it never stays disabled
                // even when the fragment is gone.
                button.setEnabled(true);
                if (fragment.activity == null || !fragment.isAdded()) {
                    return;
                }
                // A null reply counts as a request failure and gets the error text, unlike a reply
                // that merely offers no update.
                if (response == null) {
                    fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.error));
                    return;
                }
                String url = offeredUpdateUrl(response);
                // Null here covers a non-OK status, an unset flag, an unparseable or not newer
                // version and a rejected URL; all of them show the same no-update text.
                if (url == null) {
                    fragment.appFunctions.showOnUiThread(fragment.activity.getString(R.string.no_update_available));
                    return;
                }
                new AlertDialog.Builder(fragment.activity)
                        .setMessage(ZyroApi.optString(response, "app_update_desc", fragment.activity.getString(R.string.website_update_available)))
                        .setPositiveButton(R.string.update_install, new UpdateDialogListener(fragment, url, 0))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            case 4: {
                UpdateNotice notice = (UpdateNotice) owner;
                MainActivity activity = (MainActivity) value;
                // Cleared first, so the next periodic check can start whatever this reply holds.
                notice.checkInProgress = false;
                String url = offeredUpdateUrl(response);
                if (url == null || activity.isFinishing()) {
                    return;
                }
                showUpdateDialog(activity, ZyroApi.optString(response, "app_update_desc", ""), url,
                        ZyroApi.isFlagSet(response, "cancel_update_status"));
                return;
            }
            default:
                return;
        }
    }

    /** The update dialog of the splash screen, shown in the running app. */
    private static void showUpdateDialog(final Activity activity, String description, final String url, boolean cancelable) {
        // Back and outside taps cannot close the dialog; when the cancel button is hidden the
        // dialog has no way to close.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_update);
        dialog.setCancelable(false);
        // The transparent window background lets the layout's own drawing show, and the window
        // spans the screen width.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView desc = dialog.findViewById(R.id.tvAlertDesc);
        View update = dialog.findViewById(R.id.bYes);
        View cancel = dialog.findViewById(R.id.bNo);
        desc.setText(description);
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        // Tapping update opens the URL but leaves the dialog open.
        update.setOnClickListener(v -> UpdateDestination.openUpdate(activity, url));
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void run() {
        // Kind 6: the popup card was dismissed.
        AppFunctions appFunctions = (AppFunctions) owner;
        // The String held in value is passed through unchanged, along with the current popup
        // session id.
        ZyroApi.sendPopupEvent(appFunctions, (String) value, "dismissed", ZyroPopups.getSessionId());
    }
}
