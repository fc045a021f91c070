// Stand-in for com.google.android.gms.internal.consent_sdk.zzbp (UMP internals): the "form failed
// to load" callback, which reports to the same dismiss listener.
package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.ConsentForm;

public final class zzbp {
    final ConsentForm.OnConsentFormDismissedListener listener;

    public zzbp(ConsentForm.OnConsentFormDismissedListener listener) {
        this.listener = listener;
    }
}
