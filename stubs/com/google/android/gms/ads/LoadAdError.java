// Stand-in for com.google.android.gms.ads.LoadAdError (AdMob): why an ad failed to load. The
// stand-in ads always load, so nothing creates one; it is the type the load callbacks name.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
