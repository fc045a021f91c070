/*
 * Reports whether an earlier verification can be reused: backend configured, signed in, the same
 * non-empty token, and now within [verifiedAt, verifiedAt + 300000); e.g. verifiedAt 1000 holds
 * until now 300999.
 */
package com.fennerix.app.include;

public final class EntitlementCachePolicy {
    public static boolean isCacheValid(boolean backendConfigured, boolean signedIn, String token, String verifiedToken,
                                       long verifiedAt, long now) {
        // A verification of the same token is trusted for five minutes
        return backendConfigured && signedIn && token != null && !token.isEmpty()
                && token.equals(verifiedToken) && verifiedAt > 0 && now >= verifiedAt
                && now - verifiedAt < 300000L;
    }
}
