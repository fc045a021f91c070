/*
 * Robolectric tests that run the app end to end: a Host is built over the server data, either the
 * default or a temp copy that data() has changed, and the helpers sign in, pick a row in the
 * servers grid and connect. Each test then moves fake time with host.advance and checks on-screen
 * texts, the OpenVPN engine status, posted notifications and what the local server received under
 * logs, leases and diagnostics. The tests call the helpers in one order: signIn, which must end on
 * MainActivity, then pick or pickRewarded, then connect. Static fields of the app outlive a test
 * in the same JVM, so fresh() resets them before each test, and close() stops the OpenVPN thread
 * and the host after it. Several tests rewrite one value in the data copy to push the app onto a
 * failure path.
 */
package com.fennerix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.include.SecureSecrets;
import com.fennerix.app.include.WifiWatcher;
import com.fennerix.app.vless.XrayVpnService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.blinkt.openvpn.core.OpenVPNService;
import server.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 OpenVPN connect/disconnect, J12 VLESS through XrayVpnService, J13 free-session timer, J30 Wi-Fi reminder and
 * reconnect, J31 the interstitial on disconnect and the diagnostics report of a failed connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fennerix.app.fragments", "com.fennerix.app.include"}) // their wall clock moves with the host's time
public class VpnTest {

    // Row positions passed to host.row in the servers grid; they must follow the order of entries
    // in the server data, so reordering that data breaks these tests.
    private static final int GERMANY = 0, FINLAND_VLESS = 4, SINGAPORE_MANAGED = 5;
    // Each test creates its own Host; close() checks for null so a test that failed before
    // creating one does not throw again in teardown.
    private Host host;

    @Before
    public void fresh() {
        // Statics survive between tests; clearing the callback and the last warning time lets the
        // Wi-Fi test's first host.wifi() post a reminder instead of falling inside a window left
        // by an earlier test.
        WifiWatcher.wifiCallback = null;
        WifiWatcher.lastWarningTime = 0;
        // A new process: no server taps counted, no ad shown within the 25 s spacing, none preloaded.
        com.fennerix.app.include.AppConstant.serverClickCount = 0;
        com.fennerix.app.include.AppFunctions.lastInterstitialShownAt = 0;
        com.fennerix.app.include.AppFunctions.interstitialAd = null;
        com.fennerix.app.include.AppFunctions.interstitialLoading = false;
        // Reports kept from an earlier test would otherwise carry over into the report count
        // checked in the unreachable-VLESS test.
        com.fennerix.app.include.ZyroDiagnostics.recentReports.clear();
    }

    @After
    public void close() {
        de.blinkt.openvpn.core.OpenVPNThread.stop(); // the device's engine ends with the test
        if (host != null) host.close();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A copy of the server's data file, changed. */
    private static Path data(UnaryOperator<String> change) throws Exception {
        // Reads the checked-in file as UTF-8, applies the change to the whole text and writes a
        // fresh temp file, so the original stays as is; a change whose pattern matches nothing
        // leaves the copy identical and the test runs on the normal data.
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, change.apply(new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8")).getBytes("UTF-8"));
        return p;
    }

    /** Signs in with a Google account through the app and closes the popups on the home screen. */
    private void signIn(String email) {
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.tap("termsCheck");
        host.tap("buttonText");
        host.account(email, "T5");
        closeDialogs();
        assertEquals(MainActivity.class, host.current().getClass());
    }

    /** Closes the dialogs shown, the top one first, and returns the texts they showed. */
    private java.util.List<String> closeDialogs() {
        java.util.List<String> seen = new java.util.ArrayList<>();
        // Capped at five rounds, so a dialog that neither back nor a button closes cannot loop
        // forever; each round records the texts before trying to close.
        for (int i = 0; i < 5 && host.dialog() != null; i++) {
            seen.addAll(host.texts());
            android.app.Dialog d = host.dialog();
            host.back();
            if (d.isShowing()) host.tap(host.texts().contains("OK") ? "OK" : "Not now"); // one that the back key does not close
        }
        return seen;
    }

    private void pick(int row) {
        host.tap("serverCard");
        host.row("servers_grid_recycle_view", row);
        closeDialogs();
    }

    /**
     * Picks a VLESS server: the pick takes the rewarded gate, an ad shows and "Reward ad ready"; past the 25 s
     * spacing between ads the next ad (on the power tap) unlocks the connect.
     */
    private void pickRewarded(int row) throws Exception {
        host.tap("serverCard");
        host.row("servers_grid_recycle_view", row);
        // The reward-ad-loaded text must be on screen right after the pick; the assert message
        // lists every text shown, so a failure tells what appeared instead.
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.reward_ad_loaded)));
        closeDialogs();
        host.advance(Duration.ofSeconds(26));
    }

    /** Taps the power button, gives VPN consent, waits for the tunnel. */
    private void connect() {
        host.tap("powerButton");
        host.allow();
        // 2500 ms of settling gives the tunnel time to come up before statusText is read.
        host.settle(2500);
    }

    private String text(String id) {
        // The id is looked up by name in the app package at run time; a view that is not there
        // makes findViewById return null, so the test fails with a NullPointerException rather
        // than a failed assert.
        return ((TextView) host.current().findViewById(host.current().getResources()
                .getIdentifier(id, "id", "com.fennerix.app"))).getText().toString();
    }

    private String string(int id) {
        return host.current().getString(id);
    }

    private JsonElement received(String what, String email) {
        // received(what) must be a JSON object keyed by email; Gson's get gives null when the
        // server holds nothing for that email.
        return host.server.received(what).getAsJsonObject().get(email);
    }

    @Test
    public void openVpnConnectsShowsTrafficLogsAndDisconnectsWithAnAd() throws Exception {
        host = new Host();
        signIn("j11@example.com");
        pick(GERMANY);
        connect();
        assertEquals(string(R.string.status_connected), text("statusText"));
        host.advance(Duration.ofSeconds(26)); // past the 25 s spacing after the connect's ad
        // After 26 s of fake time the pattern accepts 25 to 29 seconds rather than exactly 26, so
        // a small offset between the connect and the counter's start does not fail the test.
        assertTrue(text("durationText"), text("durationText").matches("00:00:2[5-9]"));
        assertFalse(text("downloadSpeedText").equals(string(R.string.empty_value)));
        // The first log entry of the account must name server_id 1 for the GERMANY pick.
        assertEquals("1", received("logs", "j11@example.com").getAsJsonArray().get(0).getAsJsonObject().get("server_id").getAsString());

        host.tap("powerButton");
        closeDialogs();
        assertEquals(string(R.string.disconnected), text("statusText"));
        assertEquals("OpenVPN engine stopped", "NOPROCESS", OpenVPNService.getStatus());
        assertFalse(received("logs", "j11@example.com").getAsJsonArray().get(0).getAsJsonObject().get("mins").getAsString().isEmpty());
        // The disconnect showed an interstitial, so the reward ad that a VLESS pick asks for waits out the spacing.
        host.tap("serverCard");
        host.row("servers_grid_recycle_view", FINLAND_VLESS);
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.reward_ad_failed)));
    }

    @Test
    public void aServerThatRefusesEndsInTheWatchdogFailure() throws Exception {
        // Points the OpenVPN remote at port 1, where nothing listens, so the connect cannot
        // finish; Pattern.quote makes the braces of {port} literal, since unquoted they would be
        // read as a regex quantifier and fail to compile.
        host = new Host(data(s -> s.replaceFirst(java.util.regex.Pattern.quote("remote 127.0.0.1 {port}"), "remote 127.0.0.1 1")));
        signIn("refused@example.com");
        pick(GERMANY);
        connect();
        assertFalse(text("statusText").equals(string(R.string.status_connected)));
        // 61 s passes the 60000 ms watchdog named in the diagnostics text checked below.
        host.advance(Duration.ofSeconds(61));
        assertTrue(host.texts().contains(string(R.string.connection_failed)));
        closeDialogs();
        assertEquals(string(R.string.disconnected), text("statusText"));
        assertTrue(host.server.received("diagnostics").toString().contains("connect timeout after 60000ms"));
    }

    @Test
    public void vlessConnectsThroughTheCoreAndTheNotificationStopsAndReconnects() throws Exception {
        host = new Host();
        signIn("j12@example.com");
        pickRewarded(FINLAND_VLESS);
        connect();
        assertEquals(string(R.string.status_connected), text("statusText"));
        assertTrue(XrayVpnService.connected);
        // Only the scheme and the leading characters of the stored link are checked.
        assertTrue(SecureSecrets.getSecret(app(), "lastVlessUri").startsWith("vless://5b0f3c2e"));

        // The count is taken before the reconnect action, so the check is relative: exactly one
        // more connect is logged, whatever the earlier steps wrote.
        int connects = received("logs", "j12@example.com").getAsJsonArray().size();
        host.action(string(R.string.reconnect));
        assertEquals(string(R.string.status_connected), text("statusText"));
        assertEquals(connects + 1, received("logs", "j12@example.com").getAsJsonArray().size());

        host.action(string(R.string.logout));
        assertEquals(string(R.string.disconnected), text("statusText"));
        assertFalse(XrayVpnService.connected);
    }

    @Test
    public void aCoreThatStopsOnItsOwnReleasesTheTunnelAndStopsTheService() throws Exception {
        host = new Host();
        signIn("core@example.com");
        pickRewarded(FINLAND_VLESS);
        connect();
        // Fetches the running service instance from the host so its core can be stopped and its
        // tunnelFd read directly.
        XrayVpnService service = (XrayVpnService) host.services.get(XrayVpnService.class.getName()).get();
        service.core.stopLoop(); // the core ends by itself, as when its connection drops
        host.settle();
        assertEquals(string(R.string.disconnected), text("statusText"));
        // A released tunnel leaves tunnelFd null, and Robolectric's isStoppedBySelf is true only
        // once the service called stopSelf itself.
        assertNull(service.tunnelFd);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aManagedProfileConnectsOnALeaseAndReleasesIt() throws Exception {
        // String.replace changes every entry with this exact text, not only the first, and a
        // reformatted data file with other spacing would be left as it is.
        host = new Host(data(s -> s.replace("\"premium\": \"1\", \"protocol\": \"vless\"", "\"premium\": \"0\", \"protocol\": \"vless\"")));
        signIn("managed@example.com");
        pickRewarded(SINGAPORE_MANAGED);
        connect();
        assertEquals(string(R.string.status_connected), text("statusText"));
        assertNotNull(received("leases", "managed@example.com").getAsJsonObject().get("credential"));
        host.advance(Duration.ofSeconds(1));
        // One second into the 60 min free session the timer shows 59 and some seconds.
        assertTrue(text("remainingTimeText"), text("remainingTimeText").contains("59:"));

        host.tap("powerButton");
        closeDialogs();
        host.settle();
        // After release the server keeps the email key with a JSON null, which isJsonNull checks;
        // a missing key would give null here and throw NullPointerException instead.
        assertTrue(received("leases", "managed@example.com").isJsonNull());
        assertEquals(string(R.string.disconnected), text("statusText"));
    }

    @Test
    public void aBrokenVlessLinkIsRefusedWithItsMessage() throws Exception {
        // Removes the first pbk parameter together with its trailing ampersand, so the VLESS link
        // no longer carries that value and the connect must end in connection_error.
        host = new Host(data(s -> s.replaceFirst("pbk=[A-Za-z0-9]+&", "")));
        signIn("broken@example.com");
        pickRewarded(FINLAND_VLESS);
        connect();
        assertTrue(host.texts().contains(string(R.string.connection_error)));
        closeDialogs();
        assertEquals(string(R.string.disconnected), text("statusText"));
        assertFalse(XrayVpnService.connected);
    }

    @Test
    public void anUnreachableVlessServerFailsWithOneDiagnosticsReport() throws Exception {
        // Port 1 on the VLESS link leaves the core with no server to reach.
        host = new Host(data(s -> s.replace("@127.0.0.1:{port}?", "@127.0.0.1:1?")));
        signIn("diag@example.com");
        pickRewarded(FINLAND_VLESS);
        connect();
        host.advance(Duration.ofSeconds(61)); // past the connect watchdog too
        JsonArray reports = host.server.received("diagnostics").getAsJsonArray();
        // Exactly one report: the egress failure and the later connect watchdog must not each send
        // their own.
        assertEquals(String.valueOf(reports), 1, reports.size());
        assertEquals("tunnel_egress_failed", reports.get(0).getAsJsonObject().get("error_class").getAsString());
    }

    @Test
    public void freeSessionWarnsThenExpiresStopsTheTunnelAndLocks() throws Exception {
        host = new Host();
        signIn("j13@example.com");
        pick(GERMANY);
        connect();
        assertTrue(text("remainingTimeText"), text("remainingTimeText").contains("59:"));

        // Each warning names its own minutes.
        int[][] steps = {{50, 10}, {5, 5}, {3, 2}};
        for (int[] step : steps) {
            host.advance(Duration.ofMinutes(step[0]).plusSeconds(1));
            String seen = String.join("\n", closeDialogs());
            assertTrue(seen, seen.contains(step[1] + " minutes left"));
        }
        // The two-minute alarm, which a resumed home screen must not push back, leaves a notice that opens the prompt.
        host.notice(string(R.string.session_two_min_body));
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.session_two_min_body)));
        host.tap("OK");
        // Two more minutes brings the total to 60 min 3 s, past the hour, so the session expires
        // and the tunnel stops.
        host.advance(Duration.ofMinutes(2));
        java.util.List<String> ended = closeDialogs();
        assertTrue(ended.toString(), ended.contains(string(R.string.time_card_title_expired)));
        assertEquals("NOPROCESS", OpenVPNService.getStatus());
        // The used time is kept in the status prefs; at least 3,600,000 ms means the whole hour
        // was counted.
        assertTrue(prefs().getLong("sessionUsedMs", 0) >= 60 * 60_000L);

        host.tap("powerButton");
        // A power tap after expiry shows the expired card again and leaves the engine stopped.
        assertTrue(host.texts().toString(), host.texts().contains(string(R.string.time_card_title_expired)));
        assertEquals("NOPROCESS", OpenVPNService.getStatus());
    }

    @Test
    public void wifiWithoutTunnelRemindsOnceIn15MinutesUnlessSwitchedOff() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.tap("termsCheck");
        // This flow taps inputText where signIn taps buttonText and gives no account, so the test
        // reaches the home screen without a Google sign-in.
        host.tap("inputText");
        closeDialogs();
        host.wifi();
        assertNotNull(shadowOf(notifications()).getNotification(9911));
        // Cancelling first means the null below proves the second Wi-Fi event posted nothing,
        // rather than the old notification still being there.
        notifications().cancelAll();
        host.wifi();
        assertNull(shadowOf(notifications()).getNotification(9911));
        // After 15 minutes a new reminder would be allowed again, so the null that follows comes
        // from the switched-off setting alone.
        host.advance(Duration.ofMinutes(15));
        host.tap(string(R.string.nav_settings_title));
        host.tap(string(R.string.settings_wifi_warning)); // off
        host.wifi();
        assertNull(shadowOf(notifications()).getNotification(9911));
        host.tap(string(R.string.settings_wifi_warning)); // on
        host.wifi();
        assertNotNull(shadowOf(notifications()).getNotification(9911));
    }

    @Test
    public void aDroppedTunnelOffersReconnectAndTheBroadcastRestartsTheLastProfile() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port; the socket closes before use so the local
        // server can take that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Writing the chosen port into the data keeps the VPN server on the same port when
        // LocalApiServer.start brings it back below.
        Path fixed = data(s -> s.replaceFirst("\"port\": 0", "\"port\": " + port));
        host = new Host(fixed);
        signIn("j30@example.com");
        pick(GERMANY);
        connect();
        // No notification with id 7711 may exist while the tunnel is up.
        assertNull(shadowOf(notifications()).getNotification(7711));
        // The server goes away: the engine reports DISCONNECTED and the app posts the reconnect notice.
        host.server.stop();
        host.settle(2500);
        assertEquals(string(R.string.disconnected), text("statusText"));
        Notification offer = shadowOf(notifications()).getNotification(7711);
        assertNotNull(offer);

        LocalApiServer back = LocalApiServer.start(0, fixed); // the VPN server is back on its port
        try {
            // Sending the notification's content intent stands in for the user's tap; host.deliver
            // is called before the status checks.
            offer.contentIntent.send();
            host.deliver();
            assertEquals("CONNECTED", OpenVPNService.getStatus());
            assertEquals(string(R.string.status_connected), text("statusText"));
        } finally {
            // Stops the restarted server even when an assert fails.
            back.stop();
        }
    }

    @Test
    public void theReconnectBroadcastWithoutAProfileOpensTheMainScreen() throws Exception {
        host = new Host();
        // The broadcast goes straight to ReconnectReceiver with no connect before it, so no last
        // profile exists to restart.
        app().sendBroadcast(new Intent(app(), com.fennerix.app.include.ReconnectReceiver.class)
                .setAction("com.fennerix.app.action.RECONNECT"));
        host.deliver();
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
