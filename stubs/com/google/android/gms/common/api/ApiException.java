// Stand-in for com.google.android.gms.common.api.ApiException: a failed Play services call with
// its status code (e.g. 12501 = sign-in cancelled, CommonStatusCodes.NETWORK_ERROR).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
