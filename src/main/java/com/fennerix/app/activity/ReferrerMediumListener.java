/*
 * Reads utm_medium from the Play install referrer into the activity's referrerMedium once the
 * referrer service connects, leaving it unchanged on any other outcome, then ends the connection.
 */
package com.fennerix.app.activity;

import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Play Install Referrer listener: captures utm_medium from the install referrer
 * so it can be forwarded to the backend's refBy field.
 */
class ReferrerMediumListener implements InstallReferrerStateListener {
    public final LoginActivity activity;

    public ReferrerMediumListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                // The raw referrer is a query string such as "utm_source=a&utm_medium=b", so a
                // dummy URL is put in front to let Uri parse it; here the result is "b", and null
                // when utm_medium is absent.
                Uri intentData = Uri.parse("https://android.com?" + activity.installReferrerClient.getInstallReferrer().getInstallReferrer());
                activity.referrerMedium = intentData.getQueryParameter("utm_medium");
            } catch (RemoteException ignored) {
            }
        }
        // The referrer is read only once, so the service connection ends here.
        activity.installReferrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // nothing to do
    }
}
