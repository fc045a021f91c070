/*
 * Each channel factory pairs a fixed id with a fixed importance, so callers supply only the
 * user-visible name. The builder helpers set channel ids as plain strings, so they should match an
 * id that a factory here created, such as openvpn_userreq.
 */
package com.fennerix.app.include;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Static wrappers around notification channel, notification builder and path APIs.
 */
public abstract class NotificationHelper {
    public static void styleBlueLight(NotificationChannel channel) {
        // Light colors are packed ARGB ints and show only when lights are enabled on the channel.
        channel.setLightColor(Color.BLUE);
    }

    public static NotificationChannel createUserRequestChannel(String name) {
        // IMPORTANCE_HIGH is the highest level among these factories. setUserRequestChannel puts
        // the same id on builders.
        return new NotificationChannel("openvpn_userreq", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setPrivateLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static NotificationChannel createWifiChannel(String name) {
        return new NotificationChannel("zyro_wifi", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createChannel(String id, String name) {
        // IMPORTANCE_NONE is lower than any other factory here; this is the only factory that
        // takes a caller-supplied id.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_NONE);
    }

    public static Path relativePath(String[] parts) {
        // With an empty first element the result is just the joined parts, relative to the working
        // directory; parentPath instead puts ".." in front.
        return Paths.get("", parts);
    }

    public static void setUserRequestChannel(Notification.Builder notification) {
        notification.setChannelId("openvpn_userreq");
    }

    public static void applyChannel(Notification.Builder notification, String channelName) {
        notification.setChannelId(channelName);
    }

    public static void styleCyanLight(NotificationChannel channel) {
        channel.setLightColor(Color.CYAN);
    }

    public static NotificationChannel createPushChannel(String name) {
        return new NotificationChannel("zyro_push", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Path parentPath(String[] parts) {
        return Paths.get("..", parts);
    }

    public static void applyShortcut(Notification.Builder notification, String shortcutId) {
        notification.setShortcutId(shortcutId);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static NotificationChannel createVpnStateChannel(String name) {
        // Shares IMPORTANCE_LOW with createStatusChannel.
        return new NotificationChannel("zyro_vpn_state", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void styleGrayLight(NotificationChannel channel) {
        channel.setLightColor(Color.DKGRAY);
    }

    public static NotificationChannel createBackgroundChannel(String name) {
        // IMPORTANCE_MIN is the lowest nonzero level used here.
        return new NotificationChannel("openvpn_bg", name, NotificationManager.IMPORTANCE_MIN);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static NotificationChannel createStatusChannel(String name) {
        return new NotificationChannel("openvpn_newstat", name, NotificationManager.IMPORTANCE_LOW);
    }
}
