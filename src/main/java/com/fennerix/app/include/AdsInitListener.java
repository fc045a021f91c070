/*
 * Completion listener for MobileAds.initialize; the per-adapter status is ignored, so nothing here
 * waits for initialization or reacts when it finishes.
 */
package com.fennerix.app.include;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Nothing is done once the ads SDK has finished initializing.
public final class AdsInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
