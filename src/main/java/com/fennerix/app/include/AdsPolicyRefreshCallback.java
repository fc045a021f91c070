/*
 * Retrofit callback for an ads policy refresh. It always clears refreshInFlight first. On a
 * network failure it drops the remote policy and tears down banners. On a response it first
 * discards the result if the logged-in profile or auth token changed since the request was made.
 * Otherwise it applies the policy, updates the session timer, caches the main response, and then
 * tears down banners or re-asks for consent, depending on the new policy.
 */
package com.fennerix.app.include;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.fennerix.app.response.MainRP;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AdsPolicyRefreshCallback implements Callback<MainRP> {
    /**
     * Captured at request time; a null value skips the staleness check entirely.
     */
    public final AppFunctions functions;
    public final String expectedProfileId;
    public final String expectedToken;
    public final ContextWrapper session;
    public final Activity consentActivity;

    public AdsPolicyRefreshCallback(AppFunctions functions, String expectedProfileId, String expectedToken, ContextWrapper session, Activity consentActivity) {
        this.functions = functions;
        this.expectedProfileId = expectedProfileId;
        this.expectedToken = expectedToken;
        this.session = session;
        this.consentActivity = consentActivity;
    }

    @Override
    public final void onFailure(Call<MainRP> call, Throwable error) {
        // Cleared before anything else so a failure never leaves a refresh marked as pending.
        AdsPolicyRefresh.refreshInFlight = false;
        // A null policy is passed on failure, the same value onResponse passes for a non-2xx
        // reply.
        RemoteAdsPolicy.apply(null);
        AdsConsentGate.destroyAdViews();
    }

    @Override
    public final void onResponse(Call<MainRP> call, Response<MainRP> result) {
        // Cleared even when the response is then discarded as stale.
        AdsPolicyRefresh.refreshInFlight = false;
        AppFunctions activeFunctions = functions;
        // A response for a profile or token that is no longer current is ignored, so it cannot
        // overwrite the new session's policy.
        if (activeFunctions != null && (!Objects.equals(expectedProfileId, activeFunctions.getProfileId()) || !expectedToken.equals(activeFunctions.getAuthToken()))) {
            return;
        }
        boolean isSuccess = result.raw().isSuccessful();
        MainRP response = result.body();
        // Only an HTTP 2xx body is applied; any other status applies null, just as onFailure does.
        RemoteAdsPolicy.apply(result.raw().isSuccessful() ? response : null);

        MainRP main = response;
        // The timer setting changes only when the backend status is "1" and the ads flag is valid;
        // otherwise the previous setting is kept.
        if (isSuccess && main != null && "1".equals(main.getStatus()) && main.hasValidAdsFlag()) {
            Context appContext = session.getApplicationContext();
            SessionGuard.setRemoteTimerEnabled(appContext, main.isAdsEnabled());
        }

        MainRP responseMainRP = result.body();
        if (isSuccess && responseMainRP != null && "1".equals(responseMainRP.getStatus())) {
            // A failed or non-"1" response leaves the previously cached main response in place.
            AppConstant.mainRP = responseMainRP;
        }

        // Runs after apply, so banners are removed only if the new policy turned ads off.
        AdsConsentGate.destroyAdViews();
        Activity activity = consentActivity;
        // Consent is requested again only when ads are now allowed but not yet consented, and the
        // activity can still host the form.
        if (activity != null && RemoteAdsPolicy.isActive() && !AdsConsentGate.canShowAds()
            && !activity.isFinishing() && !activity.isDestroyed()) {
            AdsConsentGate.requestConsent(activity, null);
        }
    }
}
