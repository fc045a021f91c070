/*
 * App code (outlined helpers under a library name, not Glide): the two calls XrayVpnService.
 * buildNotification makes around creating its notification channel. The callers show no effect of
 * either call (s returns nothing, t gets the channel just before it is created), so they change
 * nothing here.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.app.NotificationChannel;

public final class a_2 {
    private a_2() {
    }

    public static void s() {
    }

    public static void t(NotificationChannel channel) {
    }
}
