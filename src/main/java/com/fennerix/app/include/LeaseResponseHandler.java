/*
 * Processes the server's reply to a lease refresh and decides whether the client adopts the
 * returned credential, polls again or stops. One handler is built per request and carries the
 * client, a retry flag that is passed back into refreshLease, and the request start time. An
 * accepted lease is written into the client's AccessLeaseState and lease fields. Any further work
 * is scheduled on the client's handler as a delayed task.
 */
package com.fennerix.app.include;

import android.os.SystemClock;

import com.google.gson.JsonObject;

/**
 * Handles a lease refresh response for {@link ManagedLeaseClient}.
 */
public final class LeaseResponseHandler implements ZyroApi.Result {
    public final ManagedLeaseClient lease;
    public final boolean allowRetry;
    /**
     * Must be on the same clock as SystemClock.elapsedRealtime, because it is subtracted from that
     * clock's readings below to charge request latency against lifetimes.
     */
    public final long requestTime;

    public LeaseResponseHandler(ManagedLeaseClient lease, boolean allowRetry, long requestTime) {
        this.lease = lease;
        this.allowRetry = allowRetry;
        this.requestTime = requestTime;
    }

    @Override
    public final void onResult(JsonObject response) {
        ManagedLeaseClient l = lease;
        boolean retry = allowRetry;
        long rt = requestTime;
        // A stopped client ignores late responses entirely. If the client's stored identity no
        // longer matches, the client is stopped and its listener notified, and the response is not
        // used.
        if (l.stopped) return;
        if (!l.matchesStoredIdentity()) {
            l.stopAndNotify();
            return;
        }
        // A null response does not stop the client: refreshLease is called again with the same
        // retry flag after 2 s.
        if (response == null) {
            l.handler.postDelayed(
                    () -> l.refreshLease(retry), 2000L);
            return;
        }
        if (!ZyroApi.isStatusOk(response)) {
            l.stopAndNotify();
            return;
        }
        try {
            JsonObject access = response.getAsJsonObject("access");
            String status = ZyroApi.optString(access, "state", "");
            if ("pending".equals(status)) {
                // Not ready yet: poll again in 2s.
                l.handler.postDelayed(
                        new LeasePollTask(l, 2),
                        2000L);
                return;
            }
            if ("ready".equals(status)) {
                // Untrusted server payload: only adopt it as the tracked lease
                // if it passes validation.
                AccessLeaseState la = l.leaseState;
                // A missing field makes get return null and the chained call throw, which the
                // catch below turns into stopAndNotify.
                String credential = access.get("credential").getAsString();
                long revision = access.get("revision").getAsLong();
                long serverNow = response.get("server_time").getAsLong();
                long expiresAt = access.get("expires_at").getAsLong();
                long nowMs = SystemClock.elapsedRealtime();
                // Any failed check falls through to stopAndNotify. The revision may repeat the
                // stored one but never go below it.
                if (credential != null
                        && credential.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
                        && revision > 0L && revision >= la.revision && serverNow >= 0L && expiresAt > serverNow) {
                    // Compute the token's lifetime in server time, then mirror that
                    // duration onto this device's own monotonic clock.
                    long ttlSeconds = expiresAt - serverNow;
                    // Lifetimes over 300 s are rejected, and so is a request time later than now.
                    // Example: expires_at 1000 and server_time 880 give 120 s; with rt 50000 and
                    // now 51500 the lifetime is 120000 - 1500 = 118500 ms, so expiresAt becomes
                    // 170000.
                    if (ttlSeconds <= 300L && rt >= 0L && nowMs >= rt) {
                        String currentToken = la.token;
                        // A credential different from the one already held is never adopted; only
                        // a first token or the same token again passes.
                        if (currentToken == null || currentToken.equals(credential)) {
                            long tokenLifetimeMs = ttlSeconds * 1000L - (nowMs - rt);
                            // Drops a token whose lifetime was used up by request latency, and
                            // keeps the addition below within long range.
                            if (tokenLifetimeMs > 0L && nowMs <= Long.MAX_VALUE - tokenLifetimeMs) {
                                la.token = credential;
                                la.revision = revision;
                                la.expiresAt = nowMs + tokenLifetimeMs;
                                // Remaining service time is tracked separately and reduced
                                // by the time elapsed since the request started.
                                long remainingSeconds = access.get("remaining_seconds").getAsLong();
                                long nowMs2 = SystemClock.elapsedRealtime();
                                // The upper bound keeps remainingSeconds * 1000 + nowMs2 within
                                // long range. Math.max keeps expiresAtElapsed at or after nowMs2;
                                // for example, 600 s remaining with 2000 ms elapsed since rt gives
                                // nowMs2 + 598000.
                                if (remainingSeconds >= 0L
                                        && remainingSeconds <= (Long.MAX_VALUE - nowMs2) / 1000L) {
                                    l.active = access.get("metered").getAsBoolean();
                                    l.expiresAtElapsed = nowMs2 + Math.max(0L, remainingSeconds * 1000L - (nowMs2 - rt));
                                    // onLeaseReady fires only for the first accepted lease; later
                                    // refreshes only update state and reschedule.
                                    if (!l.hasLease) {
                                        l.hasLease = true;
                                        l.listener.onLeaseReady(l.leaseState.token);
                                    }
                                    // After a successful refresh a LeasePollTask with argument
                                    // 3 runs after 30 s.
                                    l.handler.postDelayed(
                                            new LeasePollTask(l, 3),
                                            30000L);
                                    return;
                                }
                                l.stopAndNotify();
                                return;
                            }
                        }
                    }
                }
            }
            // Unknown status or rejected payload.
            l.stopAndNotify();
        } catch (RuntimeException e) {
            // Any RuntimeException, such as a type mismatch from Gson's getAs calls, stops the
            // client.
            l.stopAndNotify();
        }
    }
}
