/*
 * Drives the app end to end under Robolectric through a Host, which launches screens, taps views
 * by name, advances virtual time and exposes a stub server whose received records the tests read
 * back. Each test reaches the main screen as a guest or by signing in, then checks rewarded time,
 * the daily booster, the rate prompt, server popups, push notifications and tokens, or banners.
 * Before each test two app statics are reset, and after each test the host is closed, so neither
 * carries over into the next test.
 */
package com.fennerix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.fragments.HomeFragment;
import com.fennerix.app.include.ZyroMessagingService;
import com.fennerix.app.include.ZyroPopups;
import com.google.android.gms.ads.AdView;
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
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 rewarded time and booster, J15 rate prompt and server popups, J29 push, J31 consent, banners, ads policy. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The app and stub server of the running test; null until a helper builds one, and replaced
     * when a test starts a second session.
     */
    private Host host;

    @org.junit.Rule
    public org.junit.rules.TestName name = new org.junit.rules.TestName();

    @Before
    public void fresh() {
        // Prints the test's name so its log lines can be told apart in the shared console output.
        System.out.println("#### " + name.getMethodName());
        // Both statics outlive any activity, so without clearing them a test would skip the config
        // fetch or reuse the previous test's popup session; the rate test calls this again
        // mid-test to act as a new process.
        HomeFragment.configFetchedThisSession = false;
        ZyroPopups.cachedSessionId = null;
    }

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static SharedPreferences prefs() {
        // The "status" preferences, where the app keeps the session budget, the booster's end time
        // and the pending reward challenge that the tests read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A copy of the server's data file changed by {@code edit}. */
    private static Path data(Consumer<JsonObject> edit) throws Exception {
        // The path is relative to the working directory, so tests must run where stubs/server
        // exists; the parsed data is changed in memory by edit and written to a new temp file,
        // leaving the stub file as it was.
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8"))
                .getAsJsonObject();
        edit.accept(d);
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, d.toString().getBytes("UTF-8"));
        return p;
    }

    /** Data whose only popup is a card shown to guests on app open, its button leading to the login screen. */
    private static Path loginCard() throws Exception {
        return data(d -> {
            JsonObject p = new JsonObject();
            // Each pair is a name and then a string value; cta_url stays empty because the login
            // action needs no link.
            for (String[] kv : new String[][]{{"id", "p-login"}, {"trigger", "on_app_open"}, {"audience", "guest"},
                    {"title", "Card login"}, {"message", "A message"}, {"cta_text", "Go"}, {"cta_action", "login"},
                    {"cta_url", ""}, {"secondary_text", "Not now"}, {"secondary_action", "dismiss"}}) p.addProperty(kv[0], kv[1]);
            // Added separately so max_shows is a JSON number, not a string.
            p.addProperty("max_shows", 1);
            JsonArray a = new JsonArray();
            a.add(p);
            // Replaces the whole popups array, so every popup in the stub data is dropped.
            d.add("popups", a);
        });
    }

    private void guest(Path data) throws Exception {
        host = new Host(data);
        host.launch(OpenerActivity.class);
        // Opener may land straight on the login screen, so skip is tapped only when it did not.
        if (!(host.current() instanceof LoginActivity)) host.tap("skipButton");
        host.tap("termsCheck");
        // inputText is the guest entry, reached after the terms are accepted; the assert proves
        // the path ended on the main screen.
        host.tap("inputText");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    private void signIn(Path data, String email) throws Exception {
        host = new Host(data);
        host.launch(OpenerActivity.class);
        if (!(host.current() instanceof LoginActivity)) host.tap("skipButton");
        host.tap("termsCheck");
        host.tap("buttonText");
        // The form opened by buttonText is filled with the given email and the name Ada.
        host.account(email, "Ada");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    private JsonArray events() {
        // Every popup event the server took, as objects holding popup_id and event_type.
        return host.server.received("popupEvents").getAsJsonArray();
    }

    private boolean event(String popup, String type) {
        // Linear scan for a record matching both fields; false when none match or no events exist.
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
        // 60 is both the fallback and the starting budget, so 90 proves exactly one 30-minute
        // credit.
        assertEquals(90, prefs().getInt("sessionBudgetMin", 60));
        assertTrue(host.texts().contains(str(R.string.time_credit_added)));
    }

    @Test
    public void boosterCanBeClaimedOnceADay() throws Exception {
        guest(null);
        host.tap("boosterButton");
        assertTrue(host.texts().contains(str(R.string.vip_booster_reward_claimed)));
        // 7,000,000 ms is just under two hours, so the booster must end at least that far ahead.
        assertTrue(prefs().getLong("vip_booster_until", 0) > System.currentTimeMillis() + 7_000_000L);
        // The claim also raises the budget from 60 to 180 minutes, 120 more.
        assertEquals(180, prefs().getInt("sessionBudgetMin", 60));
        host.tap("OK");
        // After the claim the button is disabled, and tapping the surrounding card leaves the
        // budget at 180, so a second claim that day adds nothing.
        assertFalse(host.current().findViewById(R.id.boosterButton).isEnabled());
        host.tap("boosterCard");
        assertEquals(180, prefs().getInt("sessionBudgetMin", 60));
    }

    @Test
    public void signedInRewardIsChallengedAndEndsPending() throws Exception {
        signIn(null, "ada@example.com");
        host.tap("Later"); // the invitation shown to a new account
        host.tap("addTimeButton");
        // The server keys rewards by challenge; one key means the tap sent a single challenge,
        // which must also be kept in preferences as pending.
        JsonObject rewards = host.server.received("rewards").getAsJsonObject();
        assertEquals(1, rewards.size());
        String challenge = rewards.keySet().iterator().next();
        assertEquals(challenge, prefs().getString("pendingRewardChallenge", ""));
        // Twelve steps of six seconds give the client 72 seconds of virtual time; the server never
        // confirms, so the client reports pending and credits nothing, leaving 60.
        for (int i = 0; i < 12; i++) host.advance(Duration.ofSeconds(6));
        assertTrue(String.join("|", host.texts()), host.texts().contains(
                "Reward verification is pending. It will be checked again when you return."));
        assertEquals(60, prefs().getInt("sessionBudgetMin", 60));
    }

    @Test
    public void withAdsOffNoRewardIsOffered() throws Exception {
        guest(data(d -> d.getAsJsonObject("config").addProperty("ads_enabled", false)));
        // With ads_enabled false the booster card is hidden, and addTime leaves the budget at 60.
        assertFalse(host.find("boosterCard").isShown());
        host.tap("addTimeButton");
        assertEquals(60, prefs().getInt("sessionBudgetMin", 60));
    }

    // ---- J15 ----

    @Test
    public void ratePromptReportsRateAndLater() throws Exception {
        Path d = data(x -> {
            // min_connections 0 lets the prompt show right after sign-in, and the empty popups
            // array keeps server cards from covering it.
            x.getAsJsonObject("rate").addProperty("min_connections", 0);
            x.add("popups", new JsonArray());
        });
        signIn(d, "rate@example.com");
        assertTrue(host.texts().contains("Enjoying FenneRix?"));
        host.tap("Rate now");
        // The last intent sent outside the app must be the store page of the app's package.
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals("market://details?id=com.fennerix.app", String.valueOf(store.getData()));
        assertTrue(host.server.received("rate").getAsJsonObject().getAsJsonObject("rate@example.com").get("rated").getAsBoolean());
        // Logging out, closing and resetting the statics stand for a new process, so the second
        // account meets the prompt afresh with the same data.
        host.logOut();
        host.close();
        fresh(); // a new process
        signIn(d, "later@example.com");
        // Later stores a later_until time on the server, checked to lie after the current clock.
        host.tap("Later");
        assertTrue(host.server.received("rate").getAsJsonObject().getAsJsonObject("later@example.com")
                .get("later_until").getAsLong() > System.currentTimeMillis());
    }

    @Test
    public void serverPopupShowsACardWhoseLoginButtonActs() throws Exception {
        guest(loginCard());
        // The card is reported as shown before any tap; Go must both open the login screen and
        // report cta_clicked.
        assertTrue(host.texts().contains("Card login"));
        assertTrue(event("p-login", "shown"));
        host.tap("Go");
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(event("p-login", "cta_clicked"));
    }

    // ---- J29 ----

    @Test
    public void pushMessagePostsANotificationThatOpensTheMainScreen() throws Exception {
        host = new Host();
        // No screen is launched: the message goes straight to the app, which must post exactly one
        // notification whose content intent targets MainActivity.
        host.push("Servers were updated");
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
        // A guest registers no token; after closing and signing in, exactly one record exists.
        assertEquals(0, host.server.received("pushTokens").getAsJsonObject().size());
        host.close();
        signIn(null, "push@example.com");
        JsonObject tokens = host.server.received("pushTokens").getAsJsonObject();
        assertEquals(1, tokens.size());
        // A service built outside the host receives a new token; settle lets its upload finish
        // before the first record is read back.
        ZyroMessagingService service = Robolectric.buildService(ZyroMessagingService.class).create().get();
        service.onNewToken("fresh-token");
        host.settle();
        JsonObject rec = host.server.received("pushTokens").getAsJsonObject().entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("fresh-token", rec.get("push_token").getAsString());
        assertFalse(rec.get("user_id").getAsString().isEmpty());
    }

    // ---- J31 ----

    @Test
    public void bannersShowOnceConsentedWhileThePolicyIsRenewedOnReturn() throws Exception {
        guest(null);
        // Four minutes, a round trip to the chat so home resumes and renews the policy, then three
        // more (seven in all) before the chat is opened again and its banner container's first
        // child must be an AdView.
        host.advance(Duration.ofMinutes(4));
        host.tap("actionIcon"); // the chat, and back: the home screen resumes and renews the ads policy
        host.back();
        host.advance(Duration.ofMinutes(3));
        host.tap("actionIcon");
        assertTrue(((ViewGroup) host.find("banner_container")).getChildAt(0) instanceof AdView);
    }
}
