// Stand-in for com.google.android.gms.common.api.CommonStatusCodes: status codes shared by the
// Play services APIs (only the one the app compares with).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int NETWORK_ERROR = 7;
}
