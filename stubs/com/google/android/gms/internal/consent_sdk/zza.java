// Stand-in for com.google.android.gms.internal.consent_sdk.zza (UMP internals, called directly by
// the app's consent callback): zza(Activity) gives the consent manager; zzb() its consent
// information, zzc() its form loader, zzd() its form state.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class zza {
    private final Activity activity;

    private zza(Activity activity) {
        this.activity = activity;
    }

    public static zza zza(Activity activity) {
        return new zza(activity);
    }

    public ConsentInformation zzb() {
        return UserMessagingPlatform.getConsentInformation(activity);
    }

    public zzbq zzc() {
        return new zzbq();
    }

    public zzj zzd() {
        return new zzj();
    }
}
