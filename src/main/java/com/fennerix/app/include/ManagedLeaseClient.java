/*
 * Keeps a VPN access lease alive for the tunnel service and ends it once it is no longer valid.
 * The profile id and auth token are captured at construction. checkLease stops the client if the
 * stored identity changed, a held lease is missing or expired, or no lease exists 30 s after
 * construction; otherwise it posts a LeasePollTask one second later. refreshLease asks the server
 * to renew or report status through LeaseResponseHandler.
 */
package com.fennerix.app.include;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fennerix.app.vless.XrayVpnService;

public final class ManagedLeaseClient {
    public interface Listener {
        void onLeaseLost();

        void onLeaseReady(String credential);
    }

    public static volatile ManagedLeaseClient instance;

    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AccessLeaseState leaseState = new AccessLeaseState();
    public final String profileId;
    public final String authToken;
    public final Context context;
    public volatile long expiresAtElapsed;
    /**
     * Measured on the elapsed-realtime clock, e.g. a client built at 5000 ms gets 35000, and a
     * check at 35000 with no lease stops it.
     */
    public final long initialDeadline = SystemClock.elapsedRealtime() + 30_000L;
    public boolean hasLease;
    public volatile boolean active;
    public volatile boolean stopped;

    public ManagedLeaseClient(XrayVpnService service, Listener listener) {
        this.context = service.getApplicationContext();
        this.listener = listener;
        this.profileId = context.getSharedPreferences("status", Context.MODE_PRIVATE).getString("profileId", "");
        this.authToken = SecureSecrets.getSecret(context, "authToken");
    }

    /**
     * Synchronized and guarded by stopped, so the body runs at most once; pending posts are
     * removed so no further checks fire, and the shared instance is cleared only if it still
     * points here.
     */
    public final synchronized void stop() {
        if (stopped) return;
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        // The revision is read before the state is wiped because the disconnect request needs it,
        // and a disconnect is sent only when a lease was issued.
        long revision = leaseState.revision;
        leaseState.token = null;
        leaseState.issuedAt = 0L;
        leaseState.expiresAt = 0L;
        if (revision > 0) {
            ZyroApi.requestVpnAccess("disconnectVpnAccess", profileId, authToken, revision, null);
        }
    }

    /**
     * The listener hears of the loss only when this call is the one that stops the client.
     */
    public final void stopAndNotify() {
        if (!stopped) {
            stop();
            listener.onLeaseLost();
        }
    }

    public final void checkLease() {
        if (stopped) return;
        long now = SystemClock.elapsedRealtime();
        // Without a lease yet, only the initial grace period keeps the tunnel alive
        if (!matchesStoredIdentity() || (hasLease ? leaseState.token == null ||
                now >= leaseState.expiresAt : now >= initialDeadline)) {
            stopAndNotify();
            return;
        }
        handler.postDelayed(new LeasePollTask(this, 1), 1000);
    }

    public final boolean matchesStoredIdentity() {
        return profileId != null && profileId.equals(
                context.getSharedPreferences("status", Context.MODE_PRIVATE).getString("profileId", "")) &&
                authToken != null && authToken.equals(SecureSecrets.getSecret(context, "authToken"));
    }

    /**
     * acquire selects renewVpnAccess, otherwise getVpnAccessStatus; the request's start time goes
     * to the response handler.
     */
    public final void refreshLease(boolean acquire) {
        if (stopped) return;
        if (!matchesStoredIdentity()) {
            stopAndNotify();
            return;
        }
        long requestStartedAt = SystemClock.elapsedRealtime();
        ZyroApi.requestVpnAccess(acquire ? "renewVpnAccess" : "getVpnAccessStatus", profileId, authToken, 0L,
                new LeaseResponseHandler(this, acquire, requestStartedAt));
    }
}
