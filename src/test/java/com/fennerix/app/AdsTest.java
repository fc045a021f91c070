package com.fennerix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.fennerix.app.activity.ActivityBuyPack;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.activity.PrivacyActivity;
import com.fennerix.app.fragments.HomeFragment;
import com.fennerix.app.include.AdsConsentGate;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.include.RemoteAdsPolicy;
import com.fennerix.app.include.ZyroDiagnostics;
import com.fennerix.app.include.ZyroMessagingService;
import com.fennerix.app.include.ZyroPopups;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 rewarded time and booster, J15 rate prompt and server popups, J29 push, J31 ads and diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Host host;

    @org.junit.Rule
    public org.junit.rules.TestName name = new org.junit.rules.TestName();

    @Before
    public void fresh() {
        System.out.println("#### " + name.getMethodName());
        HomeFragment.configFetchedThisSession = false;
        ZyroPopups.cachedSessionId = null;
        ZyroDiagnostics.recentReports.clear();
    }

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A copy of the server's data file changed by {@code edit}. */
    private static Path data(Consumer<JsonObject> edit) throws Exception {
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8"))
                .getAsJsonObject();
        edit.accept(d);
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, d.toString().getBytes("UTF-8"));
        return p;
    }

    /** Data whose only popup is shown to guests on app open, with this primary action. */
    private static Path popup(String action, String url) throws Exception {
        return data(d -> {
            JsonObject p = new JsonObject();
            for (String[] kv : new String[][]{{"id", "p-" + action}, {"trigger", "on_app_open"}, {"audience", "guest"},
                    {"title", "Card " + action}, {"message", "A message"}, {"cta_text", "Go"}, {"cta_action", action},
                    {"cta_url", url}, {"secondary_text", "Not now"}, {"secondary_action", "dismiss"}}) p.addProperty(kv[0], kv[1]);
            p.addProperty("max_shows", 1);
            JsonArray a = new JsonArray();
            a.add(p);
            d.add("popups", a);
        });
    }

    private void guest(Path data) throws Exception {
        host = new Host(data);
        host.launch(OpenerActivity.class);
        if (!(host.current() instanceof LoginActivity)) host.tap("skipButton");
        host.tap("termsCheck");
        host.tap("inputText");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    private void signIn(Path data, String email) throws Exception {
        host = new Host(data);
        host.launch(OpenerActivity.class);
        if (!(host.current() instanceof LoginActivity)) host.tap("skipButton");
        host.tap("termsCheck");
        host.tap("buttonText");
        host.account(email, "Ada");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    private JsonArray events() {
        return host.server.received("popupEvents").getAsJsonArray();
    }

    private boolean event(String popup, String type) {
        for (JsonElement e : events())
            if (e.getAsJsonObject().get("popup_id").getAsString().equals(popup)
                    && e.getAsJsonObject().get("event_type").getAsString().equals(type)) return true;
        return false;
    }

    // ---- J14 ----

    @Test
    public void guestAddsThirtyMinutesByARewardedAd() throws Exception {
        guest(null);
        host.tap("addTimeButton");
        assertEquals(90, prefs().getInt("sessionBudgetMin", 60));
        assertTrue(host.texts().contains(str(R.string.time_credit_added)));
    }

    @Test
    public void boosterCanBeClaimedOnceADay() throws Exception {
        guest(null);
        host.tap("boosterButton");
        assertTrue(host.texts().contains(str(R.string.vip_booster_reward_claimed)));
        assertTrue(prefs().getLong("vip_booster_until", 0) > System.currentTimeMillis() + 7_000_000L);
        assertEquals(180, prefs().getInt("sessionBudgetMin", 60));
        host.back();
        assertFalse(host.find("boosterButton").isEnabled());
        host.tap("boosterCard");
        assertEquals(180, prefs().getInt("sessionBudgetMin", 60));
    }

    @Test
    public void signedInRewardIsChallengedAndEndsPending() throws Exception {
        signIn(null, "ada@example.com");
        host.tap("addTimeButton");
        JsonObject rewards = host.server.received("rewards").getAsJsonObject();
        assertEquals(1, rewards.size());
        String challenge = rewards.keySet().iterator().next();
        assertEquals(challenge, prefs().getString("pendingRewardChallenge", ""));
        for (int i = 0; i < 12; i++) host.advance(Duration.ofSeconds(6));
        assertTrue(String.join("|", host.texts()), host.texts().contains(
                "Reward verification is pending. It will be checked again when you return."));
        assertEquals(60, prefs().getInt("sessionBudgetMin", 60));
        assertFalse(rewards.get(challenge).getAsJsonObject().get("verified").getAsBoolean());
    }

    @Test
    public void withAdsOffNoRewardIsOffered() throws Exception {
        guest(data(d -> d.getAsJsonObject("config").addProperty("ads_enabled", false)));
        assertFalse(RemoteAdsPolicy.isActive());
        assertFalse(host.find("boosterCard").isShown());
        host.tap("addTimeButton");
        assertEquals(60, prefs().getInt("sessionBudgetMin", 60));
    }

    // ---- J15 ----

    @Test
    public void ratePromptReportsRateAndLater() throws Exception {
        Path d = data(x -> {
            x.getAsJsonObject("rate").addProperty("min_connections", 0);
            x.add("popups", new JsonArray());
        });
        signIn(d, "rate@example.com");
        assertTrue(host.texts().contains("Enjoying FenneRix?"));
        host.tap("Rate now");
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals("market://details?id=com.fennerix.app", String.valueOf(store.getData()));
        assertTrue(host.server.received("rate").getAsJsonObject().getAsJsonObject("rate@example.com").get("rated").getAsBoolean());
        host.close();
        fresh();
        prefs().edit().putBoolean("pref_login", false).commit();
        signIn(d, "later@example.com");
        host.tap("Later");
        assertTrue(host.server.received("rate").getAsJsonObject().getAsJsonObject("later@example.com")
                .get("later_until").getAsLong() > System.currentTimeMillis());
    }

    @Test
    public void serverPopupShowsACardWhoseLoginButtonActs() throws Exception {
        guest(popup("login", ""));
        assertTrue(host.texts().contains("Card login"));
        assertTrue(event("p-login", "shown"));
        host.tap("Go");
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(event("p-login", "cta_clicked"));
    }

    @Test
    public void popupButtonsOpenPlansAndLinksAndDismiss() throws Exception {
        guest(popup("subscribe", ""));
        host.tap("Go");
        assertEquals(ActivityBuyPack.class, host.current().getClass());
        host.close();
        fresh();
        guest(popup("url", "https://vendor.example/offer"));
        host.tap("Go");
        assertEquals("https://vendor.example/offer", String.valueOf(host.outside.get(host.outside.size() - 1).getData()));
        host.close();
        fresh();
        guest(popup("dismiss", ""));
        host.tap("Not now");
        assertFalse(host.texts().contains("Card dismiss"));
        assertTrue(event("p-dismiss", "secondary_clicked"));
    }

    // ---- J29 ----

    @Test
    public void pushMessagePostsANotificationThatOpensTheMainScreen() throws Exception {
        host = new Host();
        ZyroMessagingService service = Robolectric.buildService(ZyroMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("body", "Servers were updated")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Servers were updated", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushTokenIsRegisteredOnceSignedIn() throws Exception {
        guest(null);
        assertEquals(0, host.server.received("pushTokens").getAsJsonObject().size());
        host.close();
        signIn(null, "push@example.com");
        JsonObject tokens = host.server.received("pushTokens").getAsJsonObject();
        assertEquals(1, tokens.size());
        ZyroMessagingService service = Robolectric.buildService(ZyroMessagingService.class).create().get();
        service.onNewToken("fresh-token");
        host.settle();
        JsonObject rec = host.server.received("pushTokens").getAsJsonObject().entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("fresh-token", rec.get("push_token").getAsString());
        assertFalse(rec.get("user_id").getAsString().isEmpty());
    }

    // ---- J31 ----

    @Test
    public void consentComesFirstThenBannersInterstitialsAndPolicyRefresh() throws Exception {
        guest(null);
        assertTrue(AdsConsentGate.consentRequested.get());
        assertNotNull(AppFunctions.interstitialAd);
        host.advance(Duration.ofMinutes(4));
        host.stack.peek().pause().resume();
        host.settle();
        host.advance(Duration.ofMinutes(3));
        assertTrue(AdsConsentGate.canShowAds());
        host.launch(PrivacyActivity.class);
        ViewGroup banner = (ViewGroup) host.find("banner_container");
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void failedConnectionSendsOneDiagnosticsReportPerKind() throws Exception {
        signIn(data(d -> {
            d.add("popups", new JsonArray());
            JsonArray keep = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("servers")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("id").getAsInt() != 5) continue;
                s.addProperty("vpn", s.get("vpn").getAsString().replace("{port}", "1"));
                keep.add(s);
            }
            d.add("servers", keep);
        }), "diag@example.com");
        host.back();
        host.tap("powerButton");
        host.back();
        AppFunctions.lastInterstitialShownAt -= 26_000; // the 25-s throttle has passed, as with a real ad
        host.tap("powerButton");
        host.answer(android.app.Activity.RESULT_OK, null); // the VPN permission screen
        host.advance(Duration.ofSeconds(61));
        JsonArray reports = host.server.received("diagnostics").getAsJsonArray();
        assertEquals(String.valueOf(reports), 1, reports.size());
        assertEquals("tunnel_egress_failed", reports.get(0).getAsJsonObject().get("error_class").getAsString());
        AppFunctions af = new AppFunctions(host.current());
        ZyroDiagnostics.reportDiagnostics(af, "connect_failed", "xray", "5", "Finland", "Connection refused");
        ZyroDiagnostics.reportDiagnostics(af, "connect_failed", "xray", "5", "Finland", "tls handshake timed out");
        ZyroDiagnostics.reportDiagnostics(af, "connect_failed", "xray", "5", "Finland", "connection refused again");
        host.settle();
        reports = host.server.received("diagnostics").getAsJsonArray();
        assertEquals(3, reports.size());
        String classes = String.valueOf(reports);
        assertTrue(classes.contains("\"port_blocked\"") && classes.contains("\"tls_timeout\""));
    }
}
