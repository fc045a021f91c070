// Stand-in for com.google.android.gms.ads.rewarded.ServerSideVerificationOptions (AdMob): custom
// data the ad network would pass to the app's server when it confirms a reward. No ad network
// calls the server here, so it is only kept.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    private final String customData;

    ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public static final class Builder {
        private String customData;

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
