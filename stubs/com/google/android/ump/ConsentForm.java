// Stand-in for com.google.android.ump.ConsentForm (UMP). The app's dismiss listener takes no
// argument (the form error of the SDK's listener is left out; with consent not required there is
// none: it would be null).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed();
    }
}
