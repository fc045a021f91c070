/*
 * Every start, reconnect, stop or teardown calls beginSession to bump sessionCounter. Each
 * asynchronous path carries the session it began in and quits once that no longer matches, so a
 * late callback cannot report for, or tear down, a newer connection. These paths are connect
 * threads, lease callbacks, core callbacks and egress checks. lifecycleLock guards the core, the
 * tunnel descriptor and activeSession, while stateLock serializes state broadcasts and failure
 * reports. Managed profiles obtain a user id from ManagedLeaseClient before the tunnel is built;
 * plain profiles start the tunnel on a worker thread right away.
 */
package com.fennerix.app.vless;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennerix.app.R;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.include.ManagedLeaseClient;
import com.fennerix.app.include.LeasePollTask;
import com.fennerix.app.include.NotificationHelper;
import com.fennerix.app.include.SecureSecrets;
import com.fennerix.app.include.ZyroDiagnostics;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import libv2ray.CoreCallbackHandler;
import libv2ray.CoreController;
import libv2ray.Libv2ray;

/**
 * Xray/VLESS+REALITY VPN tunnel service.
 *
 * Lifecycle:
 *   startService intent (carrying vlessUri + displayName + serverId)
 *     -> we build a minimal xray JSON config in-memory and pass it to
 *        libv2ray.CoreController.startLoop(config, fd).
 *     -> the VpnService holds a ParcelFileDescriptor pointing at the
 *        OS TUN interface; its fd is passed to libv2ray.
 *     -> CoreCallbackHandler fires startup/shutdown/onEmitStatus so we can
 *        broadcast connectionState.
 */
public class XrayVpnService extends VpnService {

    /**
     * These are the URI and name of the current attempt; reconnect reuses them and falls back to
     * stored secrets when they are empty. They are volatile because worker threads read them after
     * the main thread or a lease callback writes them.
     */
    public volatile String currentUri = null;
    public volatile String currentName = null;
    public volatile String serverId = "";

    /**
     * Multiple public endpoints so one flaky/blocked host cannot false-fail the
     * check. Any success → tunnel has working egress.
     */
    public static final String[] PROBE_URLS = {
            "https://cp.cloudflare.com/generate_204",
            "https://connectivitycheck.gstatic.com/generate_204"
    };

    /**
     * Static, so it reflects the latest session across service instances. Only EgressChecker sets
     * it true, after a successful probe; every new session and every release clears it.
     */
    public static volatile boolean connected = false;

    /**
     * core and tunnelFd are owned together under lifecycleLock. startTunnel sets them, and only
     * releaseTunnel clears and closes them.
     */
    public CoreController core;
    public ParcelFileDescriptor tunnelFd;

    // Monotonic session token; callbacks of a stale session are ignored.
    public final AtomicLong sessionCounter = new AtomicLong();

    /**
     * Holds the last session for which an egress check was launched, or -1 for none. If startup
     * fires twice in one session, only one checker starts.
     */
    public final AtomicLong egressCheckSession = new AtomicLong(-1);
    public final Object stateLock = new Object();

    public final Object lifecycleLock = new Object();
    /**
     * failedSession, read under stateLock, keeps reportFailure from reporting a session twice.
     * activeSession, read under lifecycleLock, is the session that owns core and tunnelFd, or -1
     * when no session does.
     */
    public long failedSession = -1;
    public long activeSession = -1;

    /**
     * Reads a comma-separated list from the status preferences. For example, "a, ,b" tries "a" and
     * "b" after trimming and skips the blank entry, and any address the builder rejects is
     * ignored. The two fixed resolvers are added only when no entry was accepted, so a bad custom
     * list never leaves the tunnel without DNS.
     */
    public final void applyDnsServers(VpnService.Builder builder) {
        String raw = "";
        try { raw = getSharedPreferences("status", MODE_PRIVATE).getString("customDns", ""); } catch (Exception ignored) {}
        boolean applied = false;
        if (raw != null && !raw.isEmpty()) {
            for (String d : raw.split(",")) {
                d = d.trim();
                if (d.isEmpty()) continue;
                try { builder.addDnsServer(d); applied = true; } catch (Exception ignored) {}
            }
        }
        if (!applied) {
            builder.addDnsServer("1.1.1.1");
            builder.addDnsServer("1.0.0.1");
        }
    }

    /**
     * splitMode selects off, allow or block, and splitApps holds newline-separated package names.
     * Any other mode throws IllegalArgumentException, which startTunnel's catch turns into a
     * connect_start_failed report. In off and block modes this app is disallowed, so its own
     * traffic bypasses the tunnel.
     */
    public final void applySplitTunnel(VpnService.Builder builder)
            throws PackageManager.NameNotFoundException {
        String mode = "off", appsRaw = "";
        try {
            SharedPreferences sp = getSharedPreferences("status", MODE_PRIVATE);
            mode = sp.getString("splitMode", "off");
            appsRaw = sp.getString("splitApps", "");
        } catch (Exception ignored) {}
        if (mode == null) mode = "off";

        if (!"off".equals(mode) && !"allow".equals(mode) && !"block".equals(mode)) {
            throw new IllegalArgumentException("Unknown split-tunnel mode");
        }
        boolean allow = "allow".equals(mode);
        if (!allow) builder.addDisallowedApplication(getPackageName());

        if (!"off".equals(mode)) {
            if (appsRaw == null) appsRaw = "";
            Set<String> seen = new LinkedHashSet<>();
            int applied = 0;
            for (String pkg : appsRaw.split("\n")) {
                pkg = pkg.trim();
                // Skips blanks, this app's own package and repeats, because LinkedHashSet.add
                // returns false for a duplicate. Packages that are not installed throw
                // NameNotFoundException and are dropped without being counted.
                if (pkg.isEmpty() || pkg.equals(getPackageName()) || !seen.add(pkg)) continue;
                try {
                    if (allow) builder.addAllowedApplication(pkg);
                    else builder.addDisallowedApplication(pkg);
                    applied++;
                } catch (PackageManager.NameNotFoundException ignored) {}
            }
            // When no listed package was accepted, nothing would restrict the tunnel. Disallowing
            // this app makes the result match block mode with an empty list: every other app is
            // routed.
            if (allow && applied == 0) {
                builder.addDisallowedApplication(getPackageName());
            }
        }
    }


    /**
     * Text follows state: CONNECTED, RECONNECTING, or anything else shown as connecting; a null
     * name falls back to "Premium". The open, stop and reconnect PendingIntents use request codes
     * 0, 1 and 2, which keeps them distinct under FLAG_UPDATE_CURRENT.
     */
    public final Notification buildNotification(String displayName, String state) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later a notification needs an existing channel. The channel is created
        // on every call, so it exists before the first post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            com.bumptech.glide.load.resource.bitmap.NotificationChannelHooks.beforeChannelBuilt();
            NotificationChannel ch = NotificationHelper.createVpnStateChannel(getString(R.string.channel_name));
            com.bumptech.glide.load.resource.bitmap.NotificationChannelHooks.beforeChannelCreated(ch);
            nm.createNotificationChannel(ch);
        }
        String name = displayName != null ? displayName : "Premium";
        String title = getString(R.string.overlay_msg_connection_multi_name, name);
        String text;
        if ("CONNECTED".equals(state)) {
            text = getString(R.string.connected) + " \u00b7 " + getString(R.string.notification_safe);
        } else if ("RECONNECTING".equals(state)) {
            text = getString(R.string.reconnecting);
        } else {
            text = getString(R.string.connecting) + "\u2026";
        }
        Intent open = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pi = PendingIntent.getActivity(this, 0, open, flags);
        // The stop and reconnect actions re-enter this service through onStartCommand, which
        // matches on these action strings.
        Intent stopI = new Intent(this, XrayVpnService.class).setAction("com.fennerix.app.action.XRAY_STOP");
        PendingIntent stopPi = PendingIntent.getService(this, 1, stopI, flags);
        Intent recI = new Intent(this, XrayVpnService.class).setAction("com.fennerix.app.action.XRAY_RECONNECT");
        PendingIntent recPi = PendingIntent.getService(this, 2, recI, flags);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "zyro_vpn_state");
        b.u.icon = R.drawable.ic_app_notification;
        b.p = 0xFF16C8E6;
        b.e = NotificationCompat.Builder.c(title);
        b.f = NotificationCompat.Builder.c(text);
        b.g = pi;
        b.a(0, getString(R.string.logout), stopPi);
        b.a(0, getString(R.string.reconnect), recPi);
        b.d(Notification.FLAG_ONGOING_EVENT, true);
        b.j = Notification.PRIORITY_LOW;
        b.n = "service";
        b.s = Notification.FOREGROUND_SERVICE_IMMEDIATE;
        b.d(Notification.FLAG_ONLY_ALERT_ONCE, true);
        return b.build();
    }

    /**
     * Sends connectionState to in-app listeners. For every state except DISCONNECTED it reposts id
     * 8821, the same id startForeground uses, so the foreground notification tracks the state.
     * Notification errors are swallowed, so a broadcast never throws.
     */
    public final void broadcastState(String state) {
        Intent broadcast = new Intent("connectionState");
        broadcast.putExtra("state", state);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        String displayName = currentName;
        try {
            if (!"DISCONNECTED".equals(state)) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nm != null) nm.notify(8821, buildNotification(displayName, state));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports at most once per session, and only for the current session; a stale or repeated
     * session returns at once. The connectionFailed extra lets listeners tell a failed attempt
     * apart from a plain DISCONNECTED.
     */
    public final void reportFailure(long session, String code) {
        synchronized (stateLock) {
            if (session != sessionCounter.get() || failedSession == session) return;
            failedSession = session;
            ZyroDiagnostics.reportDiagnostics(null, "connect_failed", "xray", serverId, currentName, code);
            Intent broadcast = new Intent("connectionState");
            broadcast.putExtra("state", "DISCONNECTED");
            broadcast.putExtra("connectionFailed", true);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        }
    }

    /**
     * Runs on a worker thread while onStartCommand may begin a newer session on the main thread.
     * The session is therefore rechecked after each slow step: config build, lock entry, release
     * and establish. A stale session exits without side effects and closes any descriptor it
     * already obtained.
     */
    public final void startTunnel(final String vlessUri, final String displayName, final long session) {
        try {
            if (session != sessionCounter.get()) return;

            final String confJson = XrayConfigBuilder.buildConfig(vlessUri);
            if (session != sessionCounter.get()) return;

            Builder builder = new Builder();
            builder.setSession(displayName != null ? displayName : "Zyro VPN");
            builder.setMtu(1500);
            builder.addAddress("172.19.0.1", 28);
            builder.addRoute("0.0.0.0", 0);
            builder.addRoute("::", 0);
            applyDnsServers(builder);
            applySplitTunnel(builder);

            synchronized (lifecycleLock) {
                if (session != sessionCounter.get()) return;
                // Tears down the previous session's tunnel before establish, so at most one
                // interface and one core exist at a time.
                releaseTunnel();
                if (session != sessionCounter.get()) return;
                ParcelFileDescriptor fd = builder.establish();
                // establish returns null when VPN consent is missing; this is reported as
                // vpn_permission and broadcast as AUTH_FAILED.
                if (fd == null) {
                    if (session == sessionCounter.get()) {
                        reportFailure(session, "vpn_permission");
                        broadcastState("AUTH_FAILED");
                        stopSelf();
                    }
                    return;
                }
                if (session != sessionCounter.get()) {
                    try { fd.close(); } catch (Exception ignored) {}
                    return;
                }

                // Each callback captured session and checks it against sessionCounter before
                // touching state, because a callback can arrive after a newer session has begun.
                CoreController controller = Libv2ray.newCoreController(new CoreCallbackHandler() {
                    @Override
                    public long startup() {
                        synchronized (stateLock) {
                            if (session != sessionCounter.get()) return 0;
                            connected = false;
                            broadcastState("WAIT");
                        }
                        // Run the egress check only once per session
                        if (egressCheckSession.getAndSet(session) == session) return 0;
                        new Thread(new EgressChecker(XrayVpnService.this, session), "xray-egress-check").start();
                        return 0;
                    }

                    @Override
                    public long shutdown() {
                        synchronized (stateLock) {
                            if (session != sessionCounter.get()) return 0;
                            // A shutdown while this session is still current means the core
                            // stopped unasked. Stops begun through beginSession have already moved
                            // the counter on, so they are ignored here.
                            reportFailure(session, "connection_reset");
                            connected = false;
                            broadcastState("DISCONNECTED");
                        }
                        // The tunnel goes with the core and the service stops, as after a failed
                        // egress check.
                        synchronized (lifecycleLock) {
                            if (activeSession == session) releaseTunnel();
                        }
                        stopSelf();
                        return 0;
                    }

                    @Override
                    public long onEmitStatus(long code, String msg) {
                        return 0;
                    }
                });

                // These are published before startLoop, so anything the core triggers finds core
                // and activeSession already pointing at this session.
                tunnelFd = fd;
                core = controller;
                activeSession = session;
                controller.startLoop(confJson, fd.getFd());
            }
        } catch (Exception e) {
            // Any exception lands here, such as a bad URI or an unknown split mode. The tunnel is
            // released only if this session still owns it, and the service stops only if no newer
            // session has taken over.
            reportFailure(session, "connect_start_failed");
            synchronized (lifecycleLock) {
                if (activeSession == session) releaseTunnel();
            }
            if (session == sessionCounter.get()) {
                broadcastState("DISCONNECTED");
                stopSelf();
            }
        }
    }

    /**
     * Stops any pending lease request and returns a fresh session token,
     * invalidating the callbacks of every earlier session.
     */
    public final long beginSession() {
        // Stops the pending lease client before the counter moves on, so its work ends rather than
        // relying only on its callbacks' session checks.
        if (leaseClient != null) {
            leaseClient.stop();
            leaseClient = null;
        }
        synchronized (stateLock) {
            long session = sessionCounter.incrementAndGet();
            connected = false;
            return session;
        }
    }

    /**
     * Set only while a managed profile's lease is pending or held; beginSession stops it and
     * clears it.
     */
    public ManagedLeaseClient leaseClient;

    /**
     * A zyroManaged value of "1" requests a lease before connecting; any other value connects at
     * once on a new thread. A RuntimeException while parsing ends the session as invalid_profile.
     */
    public final void connectProfile(final String uri, final String name, final long session) {
        boolean managed;
        try {
            managed = "1".equals(Uri.parse(uri).getQueryParameter("zyroManaged"));
        } catch (RuntimeException invalid) {
            reportFailure(session, "invalid_profile");
            beginSession();
            stopTunnel();
            broadcastState("DISCONNECTED");
            stopSelf();
            return;
        }
        if (!managed) {
            new Thread(() -> startTunnel(uri, name, session), "xray-connect").start();
            return;
        }
        ManagedLeaseClient client = new ManagedLeaseClient(this, new ManagedLeaseClient.Listener() {
            @Override
            public void onLeaseReady(String credential) {
                if (session != sessionCounter.get()) return;
                // Substitute the leased user id into the profile URI
                int userInfoEnd = uri.indexOf('@');
                if (!uri.startsWith("vless://") || userInfoEnd < 8) {
                    onLeaseLost();
                    return;
                }
                String leasedUri = "vless://" + credential + uri.substring(userInfoEnd);
                currentUri = leasedUri;
                new Thread(() -> startTunnel(leasedUri, name, session), "xray-managed-connect").start();
            }

            @Override
            public void onLeaseLost() {
                // A lease lost after a newer session began is ignored; otherwise the session fails
                // as access_unavailable and the service shuts down.
                if (session != sessionCounter.get()) return;
                reportFailure(session, "access_unavailable");
                beginSession();
                stopTunnel();
                broadcastState("DISCONNECTED");
                stopSelf();
            }
        });
        leaseClient = client;
        LeasePollTask task = new LeasePollTask(client, 0);
        // The first lease task is posted to the client's own handler rather than run on this
        // thread.
        client.handler.post(task);
    }

    /**
     * Wraps releaseTunnel in lifecycleLock for callers that don't already hold it.
     */
    public final void stopTunnel() {
        synchronized (lifecycleLock) {
            releaseTunnel();
        }
    }

    /**
     * Every caller holds lifecycleLock. The fields are cleared before stopLoop and close, so a
     * reader under the lock sees either the full owner or none. Errors while stopping or closing
     * are ignored so teardown always runs to the end. With nothing running, it only resets the
     * fields.
     */
    public final void releaseTunnel() {
        CoreController c = core;
        ParcelFileDescriptor fd = tunnelFd;
        core = null;
        tunnelFd = null;
        activeSession = -1;
        if (c != null) {
            try {
                c.stopLoop();
            } catch (Exception ignored) {
            }
        }
        if (fd != null) {
            try {
                fd.close();
            } catch (Exception ignored) {
            }
        }
        connected = false;
    }

    /**
     * Branches in order: the stop action, the reconnect action, a null intent, then a plain start
     * carrying vlessUri. Every branch returns START_NOT_STICKY, so the system won't restart the
     * service by itself after killing it.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.fennerix.app.action.XRAY_STOP".equals(intent.getAction())) {
            // beginSession runs before stopTunnel so the old core's shutdown callback sees a stale
            // session and neither reports a failure nor broadcasts again.
            beginSession();
            stopTunnel();
            broadcastState("DISCONNECTED");
            stopForeground(true);
            // Leave a dismissible notification that opens the app
            try {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nm != null) {
                    Intent open = new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    PendingIntent piOpen = PendingIntent.getActivity(this, 0, open, piFlags);
                    NotificationCompat.Builder b = new NotificationCompat.Builder(this, "zyro_vpn_state");
                    b.u.icon = R.drawable.ic_app_notification;
                    b.p = 0xFF16C8E6;
                    b.e = NotificationCompat.Builder.c(getString(R.string.overlay_msg_title));
                    b.f = NotificationCompat.Builder.c(getString(R.string.overlay_msg_vpn));
                    b.g = piOpen;
                    b.a(0, getString(R.string.open_zyro), piOpen);
                    b.d(Notification.FLAG_AUTO_CANCEL, true);
                    b.d(Notification.FLAG_ONGOING_EVENT, false);
                    b.j = Notification.PRIORITY_LOW;
                    nm.notify(23129, b.build());
                }
            } catch (Exception ignored) {}
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent != null && "com.fennerix.app.action.XRAY_RECONNECT".equals(intent.getAction())) {
            // Prefers the in-memory URI and name, falling back to the values EgressChecker stored
            // after the last verified connection.
            String uri = currentUri != null && !currentUri.isEmpty() ? currentUri : SecureSecrets.getSecret(this, "lastVlessUri");
            String name = currentName != null && !currentName.isEmpty() ? currentName : SecureSecrets.getSecret(this, "lastVlessName");
            long session = beginSession();
            // The running tunnel must be released before minting a fresh one.
            stopTunnel();
            // There is neither a live nor a stored URI, so nothing can be reconnected.
            if (uri.isEmpty()) {
                broadcastState("DISCONNECTED");
                stopSelf();
                return START_NOT_STICKY;
            }
            currentUri = uri;
            currentName = name;
            // Enters the foreground before connectProfile hands work to other threads.
            startForeground(8821, buildNotification(name, "RECONNECTING"));
            broadcastState("RECONNECTING");
            connectProfile(uri, name, session);
            return START_NOT_STICKY;
        }

        // A null intent carries no URI, so the session is invalidated, which leaves no pending
        // callback live, and the service stops.
        if (intent == null) {
            beginSession();
            stopSelf();
            return START_NOT_STICKY;
        }

        String vlessUri = intent.getStringExtra("vlessUri");
        String name = intent.getStringExtra("displayName");
        if (vlessUri == null || vlessUri.isEmpty()) {
            beginSession();
            stopSelf();
            return START_NOT_STICKY;
        }
        currentUri = vlessUri;
        currentName = name;
        // Only a plain start sets serverId; reconnect keeps the previous value for diagnostics.
        serverId = intent.getStringExtra("serverId");
        long session = beginSession();
        startForeground(8821, buildNotification(name, "WAIT"));
        broadcastState("WAIT");
        connectProfile(vlessUri, name, session);
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // The session is invalidated first, so callbacks caused by stopping the core report no
        // failure.
        beginSession();
        broadcastState("DISCONNECTED");
        stopTunnel();
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // The system revoked the VPN; this is handled like a stop, except no lingering
        // notification is posted.
        beginSession();
        broadcastState("DISCONNECTED");
        stopTunnel();
        stopSelf();
        super.onRevoke();
    }
}
