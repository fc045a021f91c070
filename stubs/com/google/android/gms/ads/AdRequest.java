// Stand-in for com.google.android.gms.ads.AdRequest (AdMob): an ad request; carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
