/*
 * Opens an app update page. An update URL that passes parseAllowedUri is shown inside
 * WebsiteUpdateActivity, and anything else falls back to a view intent for the app's store
 * listing. A toast reports when no activity can handle the launch.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fennerix.app.R;
import com.fennerix.app.activity.WebsiteUpdateActivity;

public final class UpdateDestination {
    public static void openUpdate(Activity activity, @Nullable String updateUrl) {
        // A null, non-https or off-list URL yields null here, which selects the store fallback.
        Uri allowed = parseAllowedUri(updateUrl);
        android.net.Uri target = allowed != null ? allowed
                : android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.fennerix.app");
        try {
            if (allowed != null) {
                activity.startActivity(
                        new Intent(activity, WebsiteUpdateActivity.class).setData(allowed));
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
            }
        } catch (ActivityNotFoundException | SecurityException ignored) {
            Toast.makeText(activity, R.string.open_store_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    public static Uri parseAllowedUri(@Nullable String value) {
        Uri uri = AppFunctions.parseHttpsUri(value);
        // A URI carrying user info is rejected outright, before the host is compared.
        if (uri == null || uri.getUserInfo() != null) {
            return null;
        }
        String host = uri.getHost();
        // Only the two exact host names pass, in any letter case; subdomains of them do not match.
        if ("vendor.example".equalsIgnoreCase(host) || "www.vendor.example".equalsIgnoreCase(host)) {
            return uri;
        }
        return null;
    }
}
