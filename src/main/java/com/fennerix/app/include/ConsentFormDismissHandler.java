/*
 * Runs after a consent form closes, or directly when ads are already allowed. It marks consent as
 * requested and initializes MobileAds at most once per process through the shared adsInitialized
 * flag. It always runs the follow-up action, even when consent forbids ads.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

// Initializes the ads SDK once consent allows requesting ads, then runs the follow-up action.
public final class ConsentFormDismissHandler implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentInformation consentInfo;
    public final Activity activity;
    public final Runnable onDone;

    public ConsentFormDismissHandler(ConsentInformation consentInfo, Activity activity, Runnable onDone) {
        this.consentInfo = consentInfo;
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
    public final void onConsentFormDismissed() {
        // Only initialize the ad SDK if consent permits requesting ads.
        if (consentInfo.canRequestAds()) {
            Context app = activity.getApplicationContext();
            AdsConsentGate.consentRequested.set(true);
            // compareAndSet lets only one handler start initialization. While RemoteAdsPolicy is
            // inactive the flag is never touched, so a later call can still initialize.
            if (RemoteAdsPolicy.isActive() && AdsConsentGate.adsInitialized.compareAndSet(false, true)) {
                MobileAds.initialize(app, new AdsInitListener());
            }
        }
        if (onDone != null) onDone.run();
    }
}
