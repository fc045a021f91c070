/*
 * Returns a random UUID kept in private preferences, creating it on the first call; the method is
 * synchronized, so concurrent first calls in one process get the same id.
 */
package com.fennerix.app.include;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class InstallIdentity {
    public static synchronized String getInstallId(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("install_identity", Context.MODE_PRIVATE);
        String value = preferences.getString("id", "");
        if (value != null && !value.isEmpty()) {
            return value;
        }
        String created = UUID.randomUUID().toString();
        preferences.edit().putString("id", created).apply();
        return created;
    }
}
