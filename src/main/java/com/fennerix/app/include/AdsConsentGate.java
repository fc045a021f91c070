/*
 * Gates ad display on two conditions: a consent flag and the remote ads policy. canShowAds
 * requires both. requestConsent always clears the flag first and runs a consent-info update
 * through the User Messaging Platform. banner AdViews are tracked as weak references so they can
 * be torn down together. destroyAdViews does nothing while the remote policy is active, so
 * registered banners are destroyed only once the policy has turned ads off.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.fennerix.app.fragments.HomeFragmentAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdsConsentGate {
    /**
     * Only ever cleared in this file; the success path of requestConsent hands off to
     * ConsentPurchaseCallback.
     */
    public static final AtomicBoolean consentRequested = new AtomicBoolean(false);
    public static final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Weak references let destroyed or collected banners drop out without this list keeping them
     * alive; entries are pruned lazily.
     */
    public static final ArrayList<WeakReference<AdView>> adViews = new ArrayList<>();

    public static boolean canShowAds() {
        return consentRequested.get() && RemoteAdsPolicy.isActive();
    }

    public static void destroyAdViews() {
        // Returns while ads are allowed, so the loop below runs only after the policy has switched
        // ads off.
        if (RemoteAdsPolicy.isActive()) return;
        for (WeakReference<AdView> ref : adViews) {
            AdView adView = ref.get();
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.pause();
                adView.destroy();
            }
        }
        // Clears all entries, including ones whose AdView was already collected.
        adViews.clear();
    }

    public static void requestConsent(Activity activity, HomeFragmentAction onDone) {
        // Reset before any check, so canShowAds stays false until the consent flow succeeds again.
        consentRequested.set(false);
        if (!RemoteAdsPolicy.isActive()) {
            // With ads off there is nothing to ask, so the caller continues immediately.
            if (onDone != null) onDone.run();
            return;
        }
        try {
            ConsentInformation consentInformation =
                    UserMessagingPlatform.getConsentInformation(activity);
            ConsentRequestParameters params =
                    new ConsentRequestParameters();
            
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    new ConsentPurchaseCallback(activity, consentInformation, onDone),
                    formError -> {
                        // Failing to refresh consent info still lets the caller continue; ads stay
                        // gated because the flag remains false.
                        if (onDone != null) onDone.run();
                    }
            );
        } catch (RuntimeException ignored) {
            // A runtime failure inside the consent library ends the same way as a form error.
            if (onDone != null) onDone.run();
        }
    }

}
