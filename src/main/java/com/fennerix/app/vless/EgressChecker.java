/*
 * Confirms that traffic really leaves through the new tunnel before the session counts as
 * connected. The core's startup callback starts it once per session. It probes each entry of
 * PROBE_URLS through the core's delay measurement and stops at the first non-negative delay. On
 * success it stores the URI and name as secrets for later reconnects and broadcasts CONNECTED.
 * Otherwise it reports tunnel_egress_failed, releases the tunnel if this session still owns it,
 * and stops the service.
 */
package com.fennerix.app.vless;

import com.fennerix.app.include.SecureSecrets;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import libv2ray.CoreController;

/** Proves VLESS egress after libv2ray reports the core has started. */
public final class EgressChecker implements Runnable {
    public final XrayVpnService service;
    public final long session;

    public EgressChecker(XrayVpnService service, long session) {
        this.service = service;
        this.session = session;
    }

    @Override
    public void run() {
        CoreController controller;
        synchronized (service.lifecycleLock) {
            // The controller is read under lifecycleLock and only if this session still owns it,
            // so a replaced or torn-down core is never probed.
            controller = service.activeSession == session ? service.core : null;
        }
        boolean egressOk = false;
        if (controller != null && session == service.sessionCounter.get()) {
            for (String probeUrl : XrayVpnService.PROBE_URLS) {
                // A fresh executor per probe lets future.get cap each measurement at 8 s, and
                // cancel and shutdownNow interrupt an overrun. With two URLs the check waits at
                // most about 16 s.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future<Long> future = executor.submit(new DelayMeasureTask(controller, probeUrl));
                try {
                    Long delayMs = future.get(8, TimeUnit.SECONDS);
                    if (delayMs != null && delayMs >= 0) {
                        egressOk = true;
                        break;
                    }
                } catch (Exception ignored) {
                } finally {
                    future.cancel(true);
                    executor.shutdownNow();
                }
                // A newer session makes the result moot, so the checker leaves without reporting
                // or tearing anything down.
                if (session != service.sessionCounter.get()) return;
            }
        }
        synchronized (service.stateLock) {
            if (session != service.sessionCounter.get()) return;
            if (egressOk) {
                XrayVpnService.connected = true;
                SecureSecrets.putSecret(service, "lastVlessUri", service.currentUri);
                SecureSecrets.putSecret(service, "lastVlessName", service.currentName);
                service.broadcastState("CONNECTED");
                return;
            }
            XrayVpnService.connected = false;
            service.reportFailure(session, "tunnel_egress_failed");
            service.broadcastState("DISCONNECTED");
        }
        synchronized (service.lifecycleLock) {
            if (service.activeSession == session) service.releaseTunnel();
        }
        service.stopSelf();
    }
}
