// Stand-in for com.google.android.ump.ConsentRequestParameters (UMP): parameters of a consent
// info update; none are used.
package com.google.android.ump;

public class ConsentRequestParameters {
    public ConsentRequestParameters() {
    }
}
