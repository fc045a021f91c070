// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (AdMob): the
// per-adapter status of an initialization; nothing is read from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
