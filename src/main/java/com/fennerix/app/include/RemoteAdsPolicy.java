/*
 * Holds the ad and reward flags from the last server response in static volatile fields and treats
 * them as valid for five minutes of elapsed realtime after each apply. Readers call isActive, and
 * apply recomputes every field from a MainRP.
 */
package com.fennerix.app.include;

import android.os.SystemClock;

import com.fennerix.app.response.MainRP;

/**
 * Keeps a bounded last-seen copy of the server-controlled AdMob kill switches.
 */
public final class RemoteAdsPolicy {

    private static final long GRACE_MS = 5L * 60L * 1_000L;
    public static volatile long expiresAt;
    public static volatile boolean adsEnabled;
    public static volatile boolean rewardsEnabled;

    public static boolean isActive() {
        return adsEnabled && SystemClock.elapsedRealtime() < expiresAt;
    }

    public static synchronized void apply(MainRP response) {
        // Zeroing the expiry first means a disabled, failed or null response deactivates ads at
        // once. Example: apply at elapsed 1,000,000 ms with ads on sets expiresAt to 1,300,000.
        expiresAt = 0L;
        adsEnabled = response != null
                && "1".equals(response.getStatus())
                && response.isAdsEnabled();
        rewardsEnabled = adsEnabled && response.isRewardAdsEnabled();
        if (adsEnabled) {
            expiresAt = SystemClock.elapsedRealtime() + GRACE_MS;
        }
    }
}
