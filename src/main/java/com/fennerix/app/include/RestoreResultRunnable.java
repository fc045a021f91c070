/*
 * Runs after a purchase has been checked by the server and receives its PaymentRP, plus the
 * profile id and auth token captured when that check began. It writes the expiry, the active flag,
 * the owner and the renewal state through the preferences editor, sets premium active and tells
 * the user. In every case the purchase token is removed from processedTokens, so the same purchase
 * can be processed again.
 */
package com.fennerix.app.include;

import android.content.SharedPreferences;

import com.fennerix.app.R;
import com.fennerix.app.response.PaymentRP;

import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

// Stores the verified subscription state, if the purchase still belongs to the current login.
public final class RestoreResultRunnable implements Runnable {
    public final PaymentVerificationCallback parent;
    public final String expectedUser;
    public final String expectedId;
    public final String purchaseToken;
    public final PaymentRP payment;

    public RestoreResultRunnable(PaymentVerificationCallback parent, String expectedUser, String expectedId, String purchaseToken, PaymentRP payment) {
        this.parent = parent;
        this.expectedUser = expectedUser;
        this.expectedId = expectedId;
        this.purchaseToken = purchaseToken;
        this.payment = payment;
    }

    @Override
    public final void run() {
        InAppPacks owner = this.parent.inAppPacks;
        AppFunctions appFunctions = owner.appFunctions;
        Set processedTokens = owner.processedTokens;
        // gate 1: the purchase must still belong to the currently logged-in profile
        String profileId = appFunctions.getProfileId();
        if (this.expectedUser.equals(profileId)) {
            // gate 2: and to the same auth token
            String authToken = appFunctions.getAuthToken();
            SharedPreferences.Editor editor = appFunctions.prefsEditor;
            if (this.expectedId.equals(authToken)) {
                long expiryMillis = this.payment.getPremiumExpiryMillis();
                // Each put is committed synchronously, so the expiry is stored before the flags
                // that are derived from it.
                editor.putLong("playSubscriptionExpiry", expiryMillis).commit();
                // the subscription flag is only set while the expiry lies in the future
                boolean active = expiryMillis > System.currentTimeMillis();
                // Example: an expiry one hour ahead stores playSubscription true with the current
                // profile id; an expiry already past stores false and an empty user.
                editor.putBoolean("playSubscription", active).putString("playSubscriptionUser", active ? appFunctions.getProfileId() : "").commit();
                editor.putBoolean("playRenewalCancelled", this.payment.isRenewalCancelled()).commit();
                AppConstant.isPremium = true;
                processedTokens.remove(this.purchaseToken);

                if (this.payment.isRenewalCancelled()) {
                    // auto-renew is off: tell the user once when the subscription ends
                    RestoreFeedback restoreFeedback = owner.restoreFeedback;
                    // restoreFeedback.feedbackRequested works as a one-shot flag: it is read and then
                    // cleared, so the end-date message appears only if it was set, and only once.
                    boolean registered = restoreFeedback.feedbackRequested;
                    restoreFeedback.feedbackRequested = false;
                    if (registered) {
                        // DateFormat styles 2 and 3 are MEDIUM for the date and SHORT for the
                        // time, in the default locale.
                        String expiry = DateFormat.getDateTimeInstance(2, 3).format(new Date(this.payment.getPremiumExpiryMillis()));
                        owner.showMessage(owner.activity.getString(R.string.subscription_ends_on, expiry));
                    }
                } else {
                    owner.showErrorMessage(R.string.restore_success);
                }
                // The configured restore message is shown after either branch.
                owner.showMessage(AppConstant.restoreSuccessMessage);
                return;
            }
        }

        // the purchase no longer matches the current login; just forget its token
        processedTokens.remove(this.purchaseToken);
    }
}
