/*
 * Registers one process-wide network callback for Wi-Fi transports. Each time a Wi-Fi network
 * becomes available, it checks whether any active network carries a VPN transport; if none does,
 * it posts a reminder notification that opens MainActivity. The callback and the time of the last
 * reminder live in static fields, so all callers in the process share them. The reminder can be
 * turned off through the "wifiWarn" flag in the "status" preferences, which defaults to on.
 */
package com.fennerix.app.include;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;

/**
 * Watches for Wi-Fi connections and, when no VPN transport is active, shows a reminder at most
 * once every 15 minutes.
 */
public class WifiWatcher {

    public static ConnectivityManager.NetworkCallback wifiCallback;

    public static void startWatching(Context context) {
        try {
            // Only the first call registers; later calls return as long as a callback is stored.
            if (wifiCallback != null) return;
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return;
            wifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        warnIfNotOnVpn(context, connectivityManager);
                    } catch (Exception ignored) {
                    }
                }
            };
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                    wifiCallback);
        } catch (Exception ignored) {
        }
    }

    public static void warnIfNotOnVpn(Context context, ConnectivityManager connectivityManager) {
        boolean enabled = true;
        try {
            // A failed preferences read leaves the reminder enabled.
            enabled = context.getSharedPreferences("status", Context.MODE_PRIVATE).getBoolean("wifiWarn", true);
        } catch (Exception ignored) {
        }
        if (!enabled) return;

        boolean onVpn = false;
        try {
            // Any network with a VPN transport counts, whether or not it is the default one; a
            // failure while scanning leaves onVpn false, and the reminder goes ahead.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    onVpn = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        if (onVpn) return;

        long now = System.currentTimeMillis();
        // 900000 ms is 15 minutes; lastWarningTime starts at 0, so the first reminder always
        // passes, and one issued at time t blocks others until t plus 15 minutes.
        if (now - lastWarningTime < 900000L) return;
        // The timestamp is taken before posting, so a post that fails below still uses up the
        // 15-minute window.
        lastWarningTime = now;

        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        NotificationHelper.createWifiChannel(context.getString(R.string.zyro_wifi_channel_name)));
            }

            Intent serviceIntent = new Intent(context, MainActivity.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The channel id here must match the channel created above for the post to appear on
            // Android 8 and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "zyro_wifi")
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentTitle(context.getString(R.string.zyro_notification_public_wifi))
                    .setContentText(context.getString(R.string.zyro_notification_public_wifi_message))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(
                            context.getString(R.string.zyro_notification_public_wifi_message)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, serviceIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // A fixed id means a new reminder replaces an older one that is still showing instead
            // of stacking.
            notificationManager.notify(9911, builder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Wall-clock time of the last reminder attempt, shared by every callback in the process.
     */
    public static long lastWarningTime;
}
