// Stand-in for the UMP internal returned by consent_sdk.zza.zzd() (the form state); its zzc()
// resets it. There is no form state here.
package com.google.android.gms.internal.consent_sdk;

public final class zzj {
    zzj() {
    }

    public void zzc() {
    }
}
