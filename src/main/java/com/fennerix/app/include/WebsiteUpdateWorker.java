/*
 * Checks for a newer published version by posting an "appSplash" request, then blocks the worker
 * thread on a latch until the asynchronous callback delivers the response or 45 seconds pass. The
 * reply is filtered in order: status, update flag, a parseable version above 16, and an accepted
 * redirect URI. The highest version already announced is kept in the "update_notice" preferences,
 * so each version is posted at most once across runs. Before posting, the app-level notification
 * state and the channel importance are checked.
 */
package com.fennerix.app.include;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.activity.WebsiteUpdateActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Background worker: asks the API whether a newer app version has been published and, if so,
 * raises a notification that opens WebsiteUpdateActivity.
 *
 * <ul>
 *   <li>Retries when the API does not answer in time or reports a failure.</li>
 *   <li>Skips if the user has already been notified about this version, or has disabled app
 *       notifications or the update channel.</li>
 * </ul>
 */
public final class WebsiteUpdateWorker extends Worker {
    public WebsiteUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Enqueues the periodic background check once per install (an already scheduled one is kept);
     * while the main screen is open its own poll checks every five minutes.
     */
    public static void schedule(Context context) {
        androidx.work.WorkManager.getInstance(context).enqueueUniquePeriodicWork("website-update-check",
                androidx.work.ExistingPeriodicWorkPolicy.KEEP,
                new androidx.work.PeriodicWorkRequest.Builder(WebsiteUpdateWorker.class, 12L, TimeUnit.HOURS).build());
    }

    @NonNull
    @Override
    public final Result doWork() {
        // The callback runs on another thread; because the reference is set before the count-down,
        // the result can be read safely once await returns.
        AtomicReference<JsonObject> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);

        JsonObject params = ZyroApi.createRequest("appSplash");
        params.addProperty("user_id", "0");
        ZyroApi.postRequest(params, data -> {
            result.set(data);
            latch.countDown();
        });

        try {
            // If no callback arrives within 45 seconds the run ends with a retry; a late callback
            // then only fills objects that nothing reads.
            if (!latch.await(45L, TimeUnit.SECONDS)) {
                return new Result.Retry();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Result.Retry();
        }

        // Work that was stopped while waiting ends here without touching preferences or
        // notifications.
        if (isStopped()) {
            return Result.success();
        }

        JsonObject response = result.get();
        // A null response from a network failure also fails this check, so it retries too.
        if (!ZyroApi.isStatusOk(response)) {
            return new Result.Retry();
        }

        if (!ZyroApi.isFlagSet(response, "app_update_status")) {
            return Result.success();
        }

        int serverVersion;
        try {
            // The version must be a plain integer string: "17" parses, while "1.2", "" or a
            // missing key ends the run without a retry.
            serverVersion = Integer.parseInt(ZyroApi.optString(response, "app_new_version", ""));
        } catch (NumberFormatException e) {
            return Result.success();
        }

        Uri targetUri = UpdateDestination.parseAllowedUri(ZyroApi.optString(response, "app_redirect_url", ""));
        // For example, a server version of 16 stops here, while 17 with an accepted URI goes on.
        if (serverVersion <= 16 || targetUri == null) {
            return Result.success();
        }

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("update_notice", Context.MODE_PRIVATE);
        // The stored value defaults to 0; after version 17 has been posted, a later reply of 17
        // stops here and only 18 or above goes on.
        if (prefs.getInt("notified_version", 0) >= serverVersion) {
            // Already told the user about this version at least once; don't nag them again.
            return Result.success();
        }

        NotificationManagerCompat notificationManager = new NotificationManagerCompat(context);
        if (!notificationManager.areNotificationsEnabled()) {
            // Respect the user's OS-level notification toggle for this app.
            return Result.success();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager systemManager = context.getSystemService(NotificationManager.class);
            // Creating a channel with an existing id keeps the user's settings, so the channel is
            // read back to honour an importance the user has lowered.
            systemManager.createNotificationChannel(
                    new NotificationChannel("website-updates",
                            context.getString(R.string.website_update_channel),
                            NotificationManager.IMPORTANCE_DEFAULT));
            NotificationChannel channel = systemManager.getNotificationChannel("website-updates");
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return Result.success();
            }
        }

        Intent openIntent = new Intent(context, WebsiteUpdateActivity.class).setData(targetUri);
        // FLAG_UPDATE_CURRENT refreshes a matching pending intent that is already held, and
        // FLAG_IMMUTABLE stops its contents from being changed when it is sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 4207, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, "website-updates")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(context.getString(R.string.website_update_channel))
                    .setContentText(context.getString(R.string.website_update_available))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            notificationManager.notify(0, builder.build());
            // The version is saved only after posting returns, so a refused post leaves it
            // unrecorded and a later run tries again.
            prefs.edit().putInt("notified_version", serverVersion).apply();
        } catch (SecurityException ignored) {
            // Posting may be refused without the notification permission; nothing to do.
        }

        return Result.success();
    }
}
