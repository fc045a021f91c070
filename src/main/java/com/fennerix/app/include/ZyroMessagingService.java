/*
 * Receives push messages and turns them into system notifications, and keeps the server told of
 * the device's push token. onNewToken stores a new token in the "status" preferences and then
 * calls registerPushToken. registerPushToken sends only once a profile id and an auth token are
 * stored. refreshPushToken asks Firebase for the current token on behalf of an activity. Every
 * step swallows exceptions, so a failure silently drops the notification or the registration.
 */
package com.fennerix.app.include;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.rest.ApiClient;
import com.fennerix.app.rest.ApiInterface;

import retrofit2.Call;

public class ZyroMessagingService extends FirebaseMessagingService {

    public static void refreshPushToken(final FragmentActivity activity) {
        try {
            // The token arrives asynchronously and the completion listener is built with the
            // activity; any exception thrown while requesting it is ignored.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new androidx.work.impl.PushTokenListener(activity));
        } catch (Exception ignored) {
        }
    }

    public static void registerPushToken(Context context, String token) {
        try {
            // Nothing is sent for a missing token or before login: both the stored profile id and
            // the auth token must be non-empty, or the method returns without a request.
            if (token == null || token.isEmpty()) return;
            SharedPreferences prefs = context.getSharedPreferences("status", Context.MODE_PRIVATE);
            String profileId = prefs.getString("profileId", "");
            String authToken = SecureSecrets.getSecret(context, "authToken");
            if (profileId == null || profileId.isEmpty() || authToken.isEmpty()) return;

            // The body starts from the serialized fields of a new AppAPI object, then gets the
            // action, the credentials, the push token and the device details. The whole JSON
            // string is passed through AppAPI.encode before it is posted.
            JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new AppAPI());
            jsonObject.addProperty(AppConstant.ACTION_KEY, "registerPushToken");
            jsonObject.addProperty(AppConstant.PROFILE_ID_KEY, profileId);
            jsonObject.addProperty("token", authToken);
            jsonObject.addProperty("push_token", token);
            jsonObject.addProperty("platform", "android");
            jsonObject.addProperty("device_id", InstallIdentity.getInstallId(context));
            jsonObject.addProperty("app_version", "1.0.10");

            ApiInterface api = ApiClient.getInstance().getApiService();
            Call<JsonObject> call = api.requestJson(AppAPI.encode(jsonObject.toString()));
            // Enqueued asynchronously; the callback drops both response and failure, so a rejected
            // registration is not retried here.
            call.enqueue(new PushTokenRegistrationCallback());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The title defaults to the app name and the body to empty; the notification payload wins,
        // and the data payload is read only when it left the body empty.
        String title = getString(R.string.app_name);
        String body = "";

        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            if (message.getNotification().getTitle() != null) {
                title = message.getNotification().getTitle();
            }
            if (message.getNotification().getBody() != null) {
                body = message.getNotification().getBody();
            }
        }

        // Example: a data-only message with title "Hi" and body "Sale" has a null notification
        // part, so both values come from the data map. A data title without a data body is
        // ignored.
        if (body.isEmpty() && message.getData().containsKey("body")) {
            body = String.valueOf(message.getData().getOrDefault("body", null));
            if (message.getData().containsKey("title")) {
                title = String.valueOf(message.getData().getOrDefault("title", null));
            }
        }

        // Messages with no body are dropped; the title is then cut to 120 characters and the body
        // to 1000.
        if (body.isEmpty()) return;
        if (title.length() > 120) title = title.substring(0, 120);
        if (body.length() > 1000) body = body.substring(0, 1000);

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O, so the channel is registered on every message
            // before posting; the builder below posts to channel id "zyro_push".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                NotificationChannel channel = NotificationHelper.createPushChannel(getString(R.string.notification_channel_name));
                channel.setDescription(getString(R.string.notification_channel_description));
                notificationManager.createNotificationChannel(channel);
            }

            Intent appIntent = new Intent(this, MainActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Request code
            // 0 with FLAG_UPDATE_CURRENT means all these notifications share one PendingIntent,
            // which opens MainActivity on a cleared task.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, appIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "zyro_push")
                    .setSmallIcon(R.drawable.zyro_logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            if (notificationManager != null) {
                // The id is the current millis modulo 100000, so it is always 0 to 99999. For
                // example, millis ending in 1234567 give 34567, which keeps separate messages from
                // replacing each other unless their ids collide.
                notificationManager.notify((int) (System.currentTimeMillis() % 100000L), builder.build());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onNewToken(String token) {
        try {
            SharedPreferences prefs = getSharedPreferences("status", Context.MODE_PRIVATE);
            // The token is saved before registering, so it is kept even when registration returns
            // early because no one is logged in; a failed save does not stop the registration
            // attempt.
            prefs.edit().putString("fcmToken", token).apply();
        } catch (Exception ignored) {
        }
        registerPushToken(getApplicationContext(), token);
    }
}
