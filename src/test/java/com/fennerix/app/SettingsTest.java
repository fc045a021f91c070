/*
 * Exercises the settings tab under Robolectric against the Host's local server, covering settings
 * loading and saving, language choice, device sessions, outside links and the app update flow.
 * Some tests act as a second device by posting straight to the server with call, then compare what
 * the app shows with what the server returns. Dialog choices go through the first visible ListView
 * in the showing window. Outside launches are read from the Host's list of intents sent out of the
 * app. Update tests start the Host on a copy of the server's data file that announces a higher
 * version code.
 */
package com.fennerix.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.activity.WebsiteUpdateActivity;
import com.fennerix.app.fragments.MoreFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 settings, J23 language, J24 device sessions, J25 settings links, J26 app update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Created in each test; close skips it when a test failed before creating it.
     */
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /** A request to the local server as another client (a second device) would send it. */
    private JsonObject call(String method, String... kv) throws Exception {
        // The method name comes first, then the key-value pairs taken two at a time, so an odd
        // count fails with an index error. For example, call("getSettings", "user_id", u, "token",
        // t) sends an object with method, user_id and token.
        JsonObject o = new JsonObject();
        o.addProperty("method", method);
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "api.php").openConnection();
        c.setDoOutput(true);
        // The JSON is sent Base64-encoded and then URL-encoded as the form field info. The reply
        // is read whole and parsed as one JSON object.
        c.getOutputStream().write(("info=" + URLEncoder.encode(Base64.getEncoder().encodeToString(
                o.toString().getBytes(StandardCharsets.UTF_8)), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void signUp(String email) {
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.signUp("Ann", email, "secret1");
        // Waits two seconds of app time, then dismisses every dialog still showing: OK where a
        // dialog has one, Back otherwise, until none is left.
        host.settle(2000);
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            if (host.texts().contains("OK")) host.tap("OK");
            else host.back();
        }
    }

    private void guest() {
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        // Continues without an account; the tests that need no server account start here.
        host.tap("termsCheck");
        host.tap(str(R.string.continue_as_guest));
    }

    /** Taps the bottom bar's settings cell. */
    private void settingsTab() {
        host.tap(str(R.string.nav_settings_title));
    }

    /** The subtitle of the settings row with this title ("" when it has none). */
    private String sub(String title) {
        // Expects the title and subtitle to be siblings in one row group with the subtitle second;
        // a row with a single child gives "".
        ViewGroup g = (ViewGroup) host.find(title).getParent();
        return g.getChildCount() > 1 ? ((TextView) g.getChildAt(1)).getText().toString() : "";
    }

    private static ListView list(View v) {
        // Only a visible ListView counts, so hidden lists are passed over. The search is
        // depth-first and returns the first match, or null when there is none.
        if (v instanceof ListView && v.getVisibility() == View.VISIBLE) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Taps row {@code index} of the list on the showing dialog. */
    private void choose(int index) {
        ListView l = list(host.window());
        // Fires the list's item click for that position without a row view, then gives the dialog
        // 300 ms of app time to react.
        l.performItemClick(null, index, index);
        host.settle(300);
    }

    private boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog().isShowing() && host.texts().contains(text);
    }

    private Fragment top() {
        List<Fragment> all = ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments();
        // The last fragment the support manager lists is taken as the one on top.
        return all.get(all.size() - 1);
    }

    private static void installApp(String pkg, String label) {
        // Registers the package with its label as the non-localized name, and makes it answer the
        // MAIN/LAUNCHER intent. The settings test installs three such apps before choosing split
        // tunneling.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /** A copy of the server's data file announcing version 17. */
    private static Path newerVersion() throws Exception {
        // The replacement matches the text exactly, spaces included, so the stub file must hold it
        // in that form for the copy to announce 17.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8")
                .replace("\"latest_version_code\": 16", "\"latest_version_code\": 17");
        // Written to a temp file, so the stub file itself stays unchanged for other tests.
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, data.getBytes("UTF-8"));
        return p;
    }

    @Test
    public void settingsLoadFromTheServerAndEachChoiceIsSaved() throws Exception {
        host = new Host();
        installApp("com.alpha.mail", "Alpha Mail");
        installApp("com.beta.maps", "Beta Maps");
        installApp("com.gamma.games", "Gamma Games");
        signUp("ann@example.com");
        // A second device logs in for its own user id and token, then saves settings, so the app
        // must load them from the server rather than from local defaults.
        JsonObject tablet = call("login", "email", "ann@example.com", "password", "secret1", "device", "tablet-2");
        String uid = tablet.get("user_id").getAsString(), token = tablet.get("token").getAsString();
        call("saveSettings", "user_id", uid, "token", token, "custom_dns", "8.8.8.8,8.8.4.4", "wifi_warn", "1",
                "split_mode", "off", "split_apps", "");
        settingsTab();
        String dns = str(R.string.settings_dns_title);
        assertEquals("8.8.8.8,8.8.4.4", sub(dns));

        host.tap(dns);
        // Row 1 of the DNS dialog must give the second pair, which the subtitle then shows.
        choose(1);
        host.tap("OK");
        assertEquals("1.1.1.1,1.0.0.1", sub(dns));

        // One tap toggles the Wi-Fi warning: it was saved as 1, so it reads off afterwards and the
        // server holds 0.
        host.tap(str(R.string.settings_wifi_warning));
        assertEquals(str(R.string.settings_wifi_off), sub(str(R.string.settings_wifi_warning)));

        host.tap(str(R.string.settings_split_tunneling));
        // Row 1 picks the allow mode and OK moves on; rows 0 and 1 of the next list are then
        // ticked and saved. With the three fake apps this stores the first two packages.
        choose(1);
        host.tap("OK");
        choose(0);
        choose(1);
        host.tap("OK");
        assertEquals(str(R.string.settings_split_allow), sub(str(R.string.settings_split_tunneling)));

        // Read back as the second device, so every choice must have reached the server; split apps
        // come back joined by newlines.
        JsonObject s = call("getSettings", "user_id", uid, "token", token);
        assertEquals("1.1.1.1,1.0.0.1", s.get("custom_dns").getAsString());
        assertEquals("0", s.get("wifi_warn").getAsString());
        assertEquals("allow", s.get("split_mode").getAsString());
        assertEquals("com.alpha.mail\ncom.beta.maps", s.get("split_apps").getAsString());
    }

    @Test
    public void choosingAnotherLanguageRelaunchesTheAppInIt() throws Exception {
        host = new Host();
        guest();
        settingsTab();
        host.tap(str(R.string.choose_language));
        // Row 3 must be Russian, as the stored language code and the new configuration's locale
        // show.
        choose(3);
        host.tap("OK");
        assertEquals("ru", app().getSharedPreferences("status", Context.MODE_PRIVATE).getString("appLang", ""));
        // The relaunch leaves a single activity on the Host's stack.
        assertEquals(1, host.stack.size());
        assertEquals("ru", host.current().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void deviceSessionsListRevokeTheOtherAndRefuseThisOne() throws Exception {
        host = new Host();
        signUp("dev@example.com");
        JsonObject other = call("login", "email", "dev@example.com", "password", "secret1", "device", "pixel-7",
                "device_name", "Pixel 7", "platform", "android");
        settingsTab();
        host.tap(str(R.string.menu_liveChat));
        ListView l = list(host.window());
        assertEquals(2, l.getCount());
        // The order of the two sessions is not fixed, so the row ending with the current-device
        // marker is found first and the other index is 1 - mine. For example, mine = 1 puts the
        // other device at row 0.
        int mine = String.valueOf(l.getItemAtPosition(0)).endsWith(str(R.string.current_device)) ? 0 : 1;
        assertEquals("Pixel 7 (android)", String.valueOf(l.getItemAtPosition(1 - mine)));

        // Choosing this device's own row only draws a refusal.
        choose(mine);
        assertTrue(dialogShows(str(R.string.cannot_revoke_current)));
        host.tap("OK");

        host.tap(str(R.string.menu_liveChat));
        // Choosing the other row asks for confirmation, and its positive button revokes that
        // session.
        choose(1 - mine);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(dialogShows("The device was signed out"));
        // The other device's own token now gets status 0 from the server, so it was signed out
        // there.
        assertEquals("0", call("deviceSessions", "user_id", other.get("user_id").getAsString(),
                "token", other.get("token").getAsString()).get("status").getAsString());
    }

    @Test
    public void settingsLinksLaunchWhatTheyName() throws Exception {
        host = new Host();
        guest();
        settingsTab();
        host.tap(str(R.string.settings_custom_dns));
        assertEquals("android.settings.VPN_SETTINGS", last().getAction());
        host.tap("OK");
        host.tap(str(R.string.menu_share));
        // The share goes through a chooser, so the real share intent sits inside EXTRA_INTENT.
        Intent share = last().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.fennerix.app"));
        host.tap(str(R.string.in_privacy));
        assertEquals("https://app-provider.example/privacy_policy.php", last().getDataString());
        host.tap(str(R.string.settings_notifications));
        assertEquals("https://play.google.com/store/apps/details?id=com.fennerix.app", last().getDataString());
        host.tap(str(R.string.settings_account));
        // The account row switches fragments in place rather than starting an activity.
        assertTrue(top() instanceof MoreFragment);
    }

    private Intent last() {
        // The latest intent the app sent out of itself; with none sent it fails on the index.
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void updateFromSettingsDownloadsAndRefusesAnInvalidFile() throws Exception {
        host = new Host(newerVersion());
        host.launch(OpenerActivity.class);
        // The offer shows at start and again from the main screen two seconds later; both are
        // declined.
        host.tap("bNo");
        host.advance(java.time.Duration.ofSeconds(2));
        host.tap("bNo");
        settingsTab();
        host.tap(str(R.string.menu_profile));
        host.tap(str(R.string.update_install));
        assertEquals(WebsiteUpdateActivity.class, host.current().getClass());

        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // A device's DownloadManager numbers downloads from 1, Robolectric's from 0: the host takes 0.
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://vendor.example/")));
        host.tap(str(R.string.update_start_download));
        DownloadManager.Request request = shadowOf(dm).getRequest(
                app().getSharedPreferences("website_download", Context.MODE_PRIVATE).getLong("id", 0));
        assertEquals("https://vendor.example/download/fennerix.apk", shadowOf(request).getUri().toString());
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        // Text that is not an APK is written at the destination and the download is marked
        // successful. Within 1600 ms of app time the app must refuse the file.
        Files.write(file.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.advance(java.time.Duration.ofMillis(1600));
        assertTrue(host.texts().contains(str(R.string.update_file_invalid)));
    }

    @Test
    public void mainPollAndBackgroundWorkerOfferTheUpdateOncePerVersion() throws Exception {
        host = new Host(newerVersion());
        host.launch(OpenerActivity.class);
        host.tap("bNo");
        assertEquals(MainActivity.class, host.current().getClass());
        host.advance(java.time.Duration.ofSeconds(2));
        host.tap("bYes");
        assertEquals(WebsiteUpdateActivity.class, host.current().getClass());

        // The worker posts one notification while the update screen is open. Sending its intent
        // opens the update screen once more, leaving three activities on the stack.
        assertEquals("Success", runWorker());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        posted.get(0).contentIntent.send();
        host.settle();
        assertEquals(WebsiteUpdateActivity.class, host.current().getClass());
        assertEquals(3, host.stack.size());

        // A second run for the same version posts nothing, even with the earlier notification
        // cleared.
        nm.cancelAll();
        runWorker();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void withoutANewerVersionNothingIsOffered() throws Exception {
        host = new Host();
        guest();
        settingsTab();
        host.tap(str(R.string.menu_profile));
        // With the stub's own version, the update row only reports that none is available.
        assertTrue(dialogShows(str(R.string.no_update_available)));
        host.tap("OK");
        // Walks up from the label to its first clickable ancestor, which must still be enabled
        // after the check.
        View card = host.find(str(R.string.menu_profile));
        while (!card.isClickable()) card = (View) card.getParent();
        assertTrue(card.isEnabled());
        assertEquals("Success", runWorker());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void keepingTheSameLanguageDoesNotRelaunch() throws Exception {
        host = new Host();
        guest();
        settingsTab();
        android.app.Activity main = host.current();
        host.tap(str(R.string.choose_language));
        // Row 0 is the language in use, so confirming it must keep the same activity alive and
        // unfinished.
        choose(0);
        host.tap("OK");
        assertEquals(main, host.current());
        assertFalse(main.isFinishing());
    }

    /** Runs the scheduled background check as WorkManager would. */
    private String runWorker() throws Exception {
        // The worker's result is returned as text, so callers compare it with "Success".
        return String.valueOf(host.runWork("website-update-check"));
    }
}
