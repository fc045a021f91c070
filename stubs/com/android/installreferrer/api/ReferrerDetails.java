// Stand-in for com.android.installreferrer.api.ReferrerDetails (Play Install Referrer): the
// install referrer; never handed out here.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
