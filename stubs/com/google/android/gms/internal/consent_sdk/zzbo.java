// Stand-in for com.google.android.gms.internal.consent_sdk.zzbo (UMP internals): the "form
// loaded" callback that shows the form in the activity and reports its dismissal.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.ConsentForm;

public final class zzbo {
    final Activity activity;
    final ConsentForm.OnConsentFormDismissedListener listener;

    public zzbo(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
