// Stand-in for com.google.android.gms.internal.consent_sdk.zzcz (UMP internals): zza() is a
// main-thread check before a form loads; nothing to check here.
package com.google.android.gms.internal.consent_sdk;

public final class zzcz {
    private zzcz() {
    }

    public static void zza() {
    }
}
