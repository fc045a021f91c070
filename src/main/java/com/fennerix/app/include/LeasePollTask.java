/*
 * Wraps one call on a ManagedLeaseClient so it can be posted or scheduled as a Runnable. The
 * action picks the call: 0 starts the client, 1 checks the lease, 2 refreshes with false, and any
 * other value refreshes with true.
 */
package com.fennerix.app.include;

// Runs one lease step on the client, selected by action.
public final class LeasePollTask implements Runnable {
    public final int action;
    public final ManagedLeaseClient client;

    public LeasePollTask(ManagedLeaseClient client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                ManagedLeaseClient leaseClient = this.client;
                // Action 0 does nothing once the client is stopped. Otherwise the client becomes
                // the static instance, warnings are cancelled, and the check and then the refresh
                // run, in that order.
                if (!leaseClient.stopped) {
                    ManagedLeaseClient.instance = leaseClient;
                    SessionGuard.cancelWarnings(leaseClient.context);
                    leaseClient.checkLease();
                    leaseClient.refreshLease(true);
                }
                return;
            }
            case 1:
                this.client.checkLease();
                return;
            case 2:
                this.client.refreshLease(false);
                return;
            default: {
                this.client.refreshLease(true);
                return;
            }
        }
    }
}
