/*
 * Enforces a timed session for users without an entitlement. When the remote timer is on,
 * scheduleExpiry arms elapsed-realtime alarms at 10, 5 and 2 minutes before the limit and one at
 * the limit, all delivered back to this receiver as SESSION_WARN broadcasts. onReceive drops
 * alarms from an older policy generation and otherwise shows a warning. On expiry it locks the
 * session, records the budget as spent, stops both VPN services and tells the UI. The "status"
 * preferences hold the shared state, and a running ManagedLeaseClient suppresses these alarms.
 */
package com.fennerix.app.include;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.vless.XrayVpnService;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

/**
 * Free-plan session timer: expires after a configurable number of minutes.
 *
 * The warning and expiry alarms target this receiver and use
 * {@link AlarmManager#ELAPSED_REALTIME_WAKEUP}. Their
 * {@link android.app.PendingIntent}s are
 * {@link android.app.PendingIntent#FLAG_IMMUTABLE}.
 */
public class SessionGuard extends BroadcastReceiver {

    /**
     * Minutes before expiry at which a warning fires; each value also picks the alarm's request
     * code in warnIntent, and the notification text has cases for exactly these three.
     */
    public static final int[] WARN_MINUTES = {10, 5, 2};

    /**
     * Cancels the three warning alarms and the expiry alarm. Cancellation matches request code,
     * action and component but not extras, so alarms armed under any older policy generation are
     * cancelled too.
     */
    public static void cancelWarnings(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        for (int warn : WARN_MINUTES) {
            try {
                am.cancel(warnIntent(context, warn));
            } catch (Exception ignored) {
            }
        }
        try {
            // Request code 8800 is the expiry alarm; the warnings use 8810, 8805 and 8802.
            am.cancel(warnIntent(context, 0));
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches the remote session timer on or off and starts a fresh policy
     * generation with a reset usage window.
     */
    public static void setRemoteTimerEnabled(Context context, boolean enabled) {
        SharedPreferences status = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        // Nothing is reset when the stored flag already matches; the contains check makes the very
        // first call apply even when enabled is false.
        if (status.contains("remoteTimerEnabled")
                && status.getBoolean("remoteTimerEnabled", false) == enabled) {
            return;
        }
        // A nonzero connection start time is taken to mean a VPN is up, and that decides whether
        // the timestamps below restart or clear.
        boolean vpnActive = status.getLong("vpnConnectedSince", 0L) > 0L;
        long policyGeneration = status.getLong("sessionPolicyGeneration", 0L) + 1L;
        // The generation fences an expiry alarm armed under the previous policy.
        status.edit()
                .putBoolean("remoteTimerEnabled", enabled)
                .putLong("sessionPolicyGeneration", policyGeneration)
                .putBoolean("sessionLocked", false)
                .putLong("sessionUsedMs", 0L)
                .putInt("sessionBudgetMin", 60)
                // A policy switch is a fresh usage window for a live connection.
                .putLong("vpnConnectedSince",
                    vpnActive ? System.currentTimeMillis() : 0L)
                .putLong("vpnConnectedElapsed",
                    vpnActive ? android.os.SystemClock.elapsedRealtime() : 0L)
                .commit();

        // Cancelled after the commit, so together with the generation bump no alarm from the old
        // policy can lock the session.
        cancelWarnings(context);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes any warning or expiry notice from the old policy; showTimeNotification posts
            // under the same id 7713.
            notificationManager.cancel(7713);
        }

        // Already-connected sessions now get the freemium guard.
        if (enabled && vpnActive && !hasActiveEntitlement(context)) {
            // 3,600,000 ms is 60 minutes, matching the sessionBudgetMin of 60 just stored.
            scheduleExpiry(context, 3_600_000L);
        }
        // Limited to this app's package so only in-app receivers learn of the policy change.
        context.sendBroadcast(new Intent(
                "com.fennerix.app.action.SESSION_POLICY_CHANGED")
                .setPackage(context.getPackageName()));
    }

    /**
     * Whether a cached Play subscription, backend premium or server no-ads
     * entitlement is active for the signed-in profile.
     */
    public static boolean hasActiveEntitlement(Context context) {
        SharedPreferences status = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        boolean loggedIn = status.getBoolean("pref_login", false);
        String profileId = status.getString("profileId", "");
        // The Play cache counts only while logged in with a nonempty profileId equal to the cached
        // subscriber and an expiry still ahead of now; a stored expiry of 0 never passes.
        boolean cachedPlay = loggedIn && !profileId.isEmpty()
                && profileId.equals(status.getString("playSubscriptionUser", ""))
                && status.getBoolean("playSubscription", false)
                && status.getLong("playSubscriptionExpiry", 0L) > System.currentTimeMillis();
        // The backend-premium and server-no-ads flags both go through
        // EntitlementCachePolicy.isCacheValid with the same argument order: login state, flag,
        // current profile, cached owner, verification time, now. Any one of the three sources is
        // enough.
        boolean backendPremium = EntitlementCachePolicy.isCacheValid(
                loggedIn,
                status.getBoolean("backendPremium", false),
                profileId,
                status.getString("backendPremiumUser", ""),
                status.getLong("backendPremiumVerifiedAt", 0L),
                System.currentTimeMillis());
        boolean serverNoAds = EntitlementCachePolicy.isCacheValid(
                loggedIn,
                status.getBoolean("serverNoAds", false),
                profileId,
                status.getString("serverNoAdsUser", ""),
                status.getLong("serverNoAdsVerifiedAt", 0L),
                System.currentTimeMillis());
        return cachedPlay || backendPremium || serverNoAds;
    }

    /**
     * Builds the broadcast used both to arm and to cancel an alarm; request code 8800 +
     * minutesLeft keeps the four alarms distinct. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing match, so the stamped generation is the one stored at the time of the call.
     */
    public static PendingIntent warnIntent(Context context, int minutesLeft) {
        long policyGeneration = context.getSharedPreferences("status", Context.MODE_PRIVATE)
                .getLong("sessionPolicyGeneration", 0L);
        return PendingIntent.getBroadcast(context, 8800 + minutesLeft,
                new Intent(context, SessionGuard.class)
                        .setAction("com.fennerix.app.action.SESSION_WARN")
                        .putExtra("sessionPolicyGeneration", policyGeneration)
                        .putExtra("remaining_min", minutesLeft),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** (Re)arms the warning and expiry alarms for the remaining session time. */
    public static void scheduleExpiry(Context context, long limitMillis) {
        // Clearing first means every early return below still leaves no stale alarm behind.
        cancelWarnings(context);
        // A running managed lease owns its own timers.
        ManagedLeaseClient active = ManagedLeaseClient.instance;
        if (active != null && !active.stopped) return;
        SharedPreferences status = context.getSharedPreferences(
                "status", Context.MODE_PRIVATE);
        // Nothing is armed while the remote timer is off or for a non-positive limit.
        if (!status.getBoolean("remoteTimerEnabled", false)
                // Never schedule an enforcing timer for an entitled user.
                || hasActiveEntitlement(context)
                || limitMillis <= 0) return;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        long now = android.os.SystemClock.elapsedRealtime();
        for (int warn : WARN_MINUTES) {
            // Example with limitMillis 3,600,000: warnings fire at now + 3,000,000, 3,300,000 and
            // 3,480,000. With 240,000 only the two-minute warning is armed, at now + 120,000,
            // because the other triggers would already be past.
            long elapsedTrigger = now + limitMillis - (warn * 60_000L);
            if (elapsedTrigger > now) {
                try {
                    // ELAPSED_REALTIME_WAKEUP counts from boot, so changing the wall clock neither
                    // shifts nor skips these alarms.
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTrigger, warnIntent(context, warn));
                } catch (Exception ignored) {
                }
            }
        }
        // The expiry alarm is armed even when the limit is shorter than every warning.
        long elapsedExpiry = now + limitMillis;
        try {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedExpiry, warnIntent(context, 0));
        } catch (Exception ignored) {
        }
    }

    public static void setSessionLocked(Context context, boolean locked) {
        SharedPreferences status = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        // The lock state is committed synchronously.
        status.edit()
                .putBoolean("sessionLocked", locked)
                .commit();
    }

    /**
     * Runs each warning or expiry alarm. The checks are ordered: a live managed lease first, then
     * a disabled timer or an entitlement, then the policy generation. Only an alarm that passes
     * all three notifies the user and reopens MainActivity.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.fennerix.app.action.SESSION_WARN".equals(intent.getAction())) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // A running managed lease handles its own expiry.
        ManagedLeaseClient manager = ManagedLeaseClient.instance;
        if (manager != null && !manager.stopped) {
            cancelWarnings(appContext);
            return;
        }
        if (!appContext.getSharedPreferences("status", Context.MODE_PRIVATE)
                .getBoolean("remoteTimerEnabled", false)
                || hasActiveEntitlement(appContext)) {
            cancelWarnings(appContext);
            // An entitled user or a disabled timer also clears any earlier lock, so the VPN can be
            // used again.
            setSessionLocked(appContext, false);
            return;
        }
        // An alarm without the extra reads -1 and never matches a stored generation, which starts
        // at 0 and only increases.
        long expectedPolicy = intent.getLongExtra("sessionPolicyGeneration", -1L);
        long activePolicy = appContext.getSharedPreferences("status", Context.MODE_PRIVATE)
                .getLong("sessionPolicyGeneration", 0L);
        // Ignore an alarm armed under an older policy generation.
        if (expectedPolicy != activePolicy) return;
        int minutesLeft = intent.getIntExtra("remaining_min", 0);
        // The expiry alarm carries remaining_min 0, so zero marks expiry and any other value a
        // warning.
        boolean expired = minutesLeft == 0;
        if (expired) {
            // Persist the spent budget and disconnect the VPN before notifying the UI.
            setSessionLocked(appContext, true);
            SharedPreferences status = appContext.getSharedPreferences("status", Context.MODE_PRIVATE);
            // Example: a budget of 60 minutes is 3,600,000 ms; with 1,200,000 ms used,
            // sessionUsedMs becomes 3,600,000, while a larger recorded usage is kept as is.
            long budgetMillis = status.getInt("sessionBudgetMin", 60) * 60_000L;
            long usedMillis = status.getLong("sessionUsedMs", 0L);
            status.edit().putLong("sessionUsedMs", Math.max(usedMillis, budgetMillis))
                    .putLong("vpnConnectedSince", 0L)
                    .putLong("vpnConnectedElapsed", 0L)
                    .commit();
            // Each stop path has its own try, so a failure in one still lets the others run for
            // both the OpenVPN and the Xray tunnel.
            try {
                OpenVPNThread.stop();
            } catch (Exception ignored) {
            }
            try {
                appContext.startService(new Intent(appContext, OpenVPNService.class).setAction("de.blinkt.openvpn.DISCONNECT_VPN"));
            } catch (Exception ignored) {
            }
            try {
                appContext.startService(new Intent(appContext, XrayVpnService.class).setAction("com.fennerix.app.action.XRAY_STOP"));
            } catch (Exception ignored) {
            }
            try {
                appContext.sendBroadcast(new Intent("com.fennerix.app.action.SESSION_EXPIRED")
                        .setPackage(appContext.getPackageName()));
            } catch (Exception ignored) {
            }
            showTimeNotification(appContext, 0);
        } else {
            showTimeNotification(appContext, minutesLeft);
        }
        try {
            // The prompt extra carries the same minutes value, 0 on expiry; REORDER_TO_FRONT
            // brings an existing MainActivity forward instead of stacking a new one.
            appContext.startActivity(new Intent(appContext, MainActivity.class)
                    .putExtra("show_time_prompt", minutesLeft)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the warning or session-ended notice under id 7713, so each new alert replaces the
     * previous one; every failure is swallowed.
     */
    public static void showTimeNotification(Context ctx, int minutesLeft) {
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Channels exist only from Android 8.0, and re-creating an existing channel leaves its
            // sound, vibration and importance as first created, so edits here do not reach a
            // channel already on the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "zyro_vpn_session_alerts",
                        ctx.getString(R.string.session_alert_channel),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{0, 400, 200, 400});
                channel.setShowBadge(true);
                if (alarmUri != null) {
                    channel.setSound(alarmUri,
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                    .build());
                }
                nm.createNotificationChannel(channel);
            }

            Intent openIntent = new Intent(ctx, MainActivity.class)
                    .putExtra("show_time_prompt", minutesLeft)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 8899 with FLAG_UPDATE_CURRENT keeps one pending intent whose extra is
            // refreshed to the latest minutesLeft.
            PendingIntent pending = PendingIntent.getActivity(ctx,
                    8899,
                    openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final String title;
            final String body;
            if (minutesLeft == 0) {
                title = ctx.getString(R.string.session_ended_title);
                body = ctx.getString(R.string.session_ended_body);
            } else {
                title = ctx.getString(R.string.session_alert_channel);
                // Any nonzero value other than 10 or 5, including 2, gets the two-minute text.
                body = minutesLeft == 10
                        ? ctx.getString(R.string.session_ten_min_body)
                        : (minutesLeft == 5
                                ? ctx.getString(R.string.session_five_min_body)
                                : ctx.getString(R.string.session_two_min_body));
            }

            NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, "zyro_vpn_session_alerts")
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setColor(0xFF16C8E6)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setVibrate(new long[]{0, 400, 200, 400});

            // Builder sound and vibration apply before Android 8.0; from then on the channel
            // settings govern. A null alarmUri leaves the notice silent.
            b.setSound(alarmUri);

            nm.notify(7713, b.build());
        } catch (Exception ignored) {
        }
    }
}
