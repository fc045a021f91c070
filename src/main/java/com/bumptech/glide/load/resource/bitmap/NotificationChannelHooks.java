/*
 * App code (outlined helpers under a library name, not Glide): the two calls XrayVpnService.
 * buildNotification makes around creating its notification channel. The callers show no effect of
 * either call (beforeChannelBuilt returns nothing, beforeChannelCreated gets the channel just
 * before it is created), so they change nothing here.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.app.NotificationChannel;

public final class NotificationChannelHooks {
    private NotificationChannelHooks() {
    }

    public static void beforeChannelBuilt() {
    }

    public static void beforeChannelCreated(NotificationChannel channel) {
    }
}
