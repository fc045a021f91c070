/*
 * Handles the reconnect broadcast by clearing the reconnect notification and restarting the last
 * VPN profile from saved state. The config, username and password come from SecureSecrets, while
 * the country label comes from the plain "status" preferences. When no config is stored or VPN
 * consent is still needed, the user is sent to MainActivity instead. The same fallback is used if
 * starting the tunnel throws. cancelNotification is public and static so other code can clear the
 * same notification; showNotification posts it, with a tap that sends the reconnect broadcast.
 */
package com.fennerix.app.include;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;

import de.blinkt.openvpn.OpenVpnApi;

public class ReconnectReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored, so the receiver does nothing on stray
        // broadcasts.
        if (intent == null || !"com.fennerix.app.action.RECONNECT".equals(intent.getAction())) {
            return;
        }
        // The application context outlives this short receiver call and is used for every later
        // lookup and launch.
        Context appContext = context.getApplicationContext();
        // Notification ko turant cancel karein chahe reconnect kaamyab ho ya na ho
        // Taake stale "Reconnecting" notification remain na kare
        cancelNotification(appContext);

        SharedPreferences preferences = appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
        // getSecret returns an empty string for a missing or unreadable entry, so emptiness is the
        // only "no config" signal checked below.
        String lastConfig = SecureSecrets.getSecret(appContext, "lastVpnConfig");
        String lastCountry = preferences.getString("lastVpnCountry", "");
        String lastUsername = SecureSecrets.getSecret(appContext, "lastVpnUser");
        String lastPassword = SecureSecrets.getSecret(appContext, "lastVpnPass");

        // Without a saved config or without VPN permission, open MainActivity instead
        if (lastConfig.isEmpty() || VpnService.prepare(appContext) != null) {
            try {
                // NEW_TASK is required because the launch comes from an application context rather
                // than an activity, and CLEAR_TOP reuses an existing MainActivity in its task; a
                // refused launch is swallowed so the broadcast never crashes.
                appContext.startActivity(
                        new Intent(appContext, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (Exception ignored) {
            }
            return;
        }

        try {
            // The same saved values are used on every broadcast; nothing is cleared after a
            // successful start.
            OpenVpnApi.startVpn(appContext, lastConfig, lastCountry, lastUsername, lastPassword);
        } catch (Exception e) {
            // Fall back to MainActivity when the VPN cannot be started directly
            try {
                appContext.startActivity(
                        new Intent(appContext, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts the reconnect notification under id 7711 after the tunnel dropped without the user
     * asking; tapping it sends com.fennerix.app.action.RECONNECT to this receiver. Failures are
     * swallowed.
     */
    public static void showNotification(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            NotificationManager manager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                        NotificationHelper.createVpnStateChannel(appContext.getString(R.string.channel_name)));
            }
            Intent reconnect = new Intent(appContext, ReconnectReceiver.class)
                    .setAction("com.fennerix.app.action.RECONNECT");
            PendingIntent pending = PendingIntent.getBroadcast(appContext, 7711, reconnect,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String country = appContext.getSharedPreferences("status", Context.MODE_PRIVATE)
                    .getString("lastVpnCountry", "");
            NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, "zyro_vpn_state")
                    .setSmallIcon(R.drawable.ic_app_notification)
                    .setContentTitle(appContext.getString(R.string.reconnect))
                    .setContentText(country)
                    .setContentIntent(pending)
                    .setAutoCancel(true);
            manager.notify(7711, b.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the reconnect notification.
     */
    public static void cancelNotification(Context context) {
        Context appContext = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Clears whatever notification is posted under id 7711 with no tag; the reconnect
            // notice is removed only if it was posted with that same id.
            manager.cancel(7711);
        }
    }
}
