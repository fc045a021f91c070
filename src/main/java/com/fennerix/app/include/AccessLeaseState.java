/*
 * Mutable holder for a lease token with its issue and expiry times.
 */
package com.fennerix.app.include;

public final class AccessLeaseState {
    public String leaseToken;
    public long leaseIssuedAt;
    public long leaseExpiresAt;

}
