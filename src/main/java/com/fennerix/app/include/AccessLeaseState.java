/*
 * Mutable holder for a lease token with its issue and expiry times and the server's lease revision.
 */
package com.fennerix.app.include;

public final class AccessLeaseState {
    public String token;
    public long issuedAt;
    public long expiresAt;
    public long revision;

}
