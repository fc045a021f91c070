// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform, ads
// consent): consent is not required here, so the consent information says so and ads may be
// requested.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }
}
