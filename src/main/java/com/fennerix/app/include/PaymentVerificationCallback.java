/*
 * Handles the server's answer to a verification request from InAppPacks.verifyPurchase. Success
 * needs a 2xx response whose body accepts the captured profile id as premium while the stored
 * profile id and auth token still equal the captured ones; then RestoreResultRunnable runs
 * directly on the calling thread. Any failure or rejected answer removes the processing key from
 * processedTokens so the purchase can be verified again, and reports through showErrorMessage.
 */
package com.fennerix.app.include;

import com.fennerix.app.response.PaymentRP;

import de.blinkt.openvpn.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PaymentVerificationCallback implements Callback<PaymentRP> {
    public final InAppPacks inAppPacks;
    public final String profileId;
    public final String authToken;
    public final String processingKey;

    public PaymentVerificationCallback(InAppPacks inAppPacks, String profileId, String authToken, String processingKey) {
        this.inAppPacks = inAppPacks;
        this.profileId = profileId;
        this.authToken = authToken;
        this.processingKey = processingKey;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        inAppPacks.processedTokens.remove(processingKey);
        String tag = AppConstant.logTag;
        inAppPacks.showErrorMessage(R.string.purchase_verification_failed);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        AppFunctions currentFunctions = inAppPacks.appFunctions;
        PaymentRP result = (PaymentRP) response.body();
        // The session must still belong to the same profile and token that started the check
        if (response.isSuccessful() && result != null && result.isPremiumActive(profileId) &&
                profileId.equals(currentFunctions.getProfileId()) && authToken.equals(currentFunctions.getAuthToken())) {
            new RestoreResultRunnable(this, profileId, authToken, processingKey, result).run();
        } else {
            inAppPacks.processedTokens.remove(processingKey);
            inAppPacks.showErrorMessage(R.string.server_connection_error);
        }
    }
}
