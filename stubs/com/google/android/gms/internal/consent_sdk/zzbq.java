// Stand-in for com.google.android.gms.internal.consent_sdk.zzbq (UMP internals): the consent form
// loader. Consent is not required, so there is no form to show: the dismiss listener is called at
// once, on the main looper.
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

public final class zzbq {
    zzbq() {
    }

    public void zzb(zzbo onLoaded, zzbp onFailed, boolean showIfRequired) {
        new Handler(Looper.getMainLooper()).post(onLoaded.listener::onConsentFormDismissed);
    }
}
