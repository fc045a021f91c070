/*
 * Tests the main screen under Robolectric: bottom tabs and the double-back exit, the toolbar menu,
 * the update poll, the server sheet and its pick, refresh while the stub server is down, and home
 * shortcuts for guests and premium accounts. Most tests enter as a guest through guest(), some
 * with server data rewritten by data() to change versions or latencies. Helpers read which tab
 * fragment is attached, the toolbar title, badge visibilities in sheet rows and the server card's
 * country text. Teardown clears the owned-purchases list on BillingClient and closes the host.
 */
package com.fennerix.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.fragments.HomeFragment;
import com.fennerix.app.fragments.MoreFragment;
import com.fennerix.app.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import server.PaidAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 main host, J10 server list, J16 home shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Host host;

    @After
    public void close() {
        // The purchase added by the premium test sits in a static list, so it is emptied before
        // the next test could see it.
        BillingClient.OWNED_PURCHASES.clear();
        if (host != null) host.close();
    }

    /** Intro skipped, terms accepted, "Continue as guest", with the server serving {@code data} (null: the default). */
    private MainActivity guest(Path data) throws Exception {
        host = new Host(data);
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.tap("termsCheck");
        host.tap("inputText");
        assertEquals(MainActivity.class, host.current().getClass());
        return (MainActivity) host.current();
    }

    /** A copy of the server's data file with texts replaced: from, to, from, to, ... */
    private static Path data(String... fromTo) throws Exception {
        // replace changes every occurrence; the contains check fails the test when a text is no
        // longer in the stub instead of serving it unchanged, and an odd argument count throws on
        // the missing replacement.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8");
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(data.contains(fromTo[i]));
            data = data.replace(fromTo[i], fromTo[i + 1]);
        }
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, data.getBytes("UTF-8"));
        return p;
    }

    private Class<?> shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment that is one of the three tabs; other fragments
            // such as dialogs are passed over, and null comes back when no tab is attached.
            if (f instanceof HomeFragment || f instanceof SettingsFragment || f instanceof MoreFragment) return f.getClass();
        }
        return null;
    }

    private String title() {
        // String.valueOf turns a null title into "null" rather than throwing.
        return String.valueOf(MainActivity.binding.toolbar.toolbar.getTitle());
    }

    private static int badge(RecyclerView list, int row, int id) {
        // The row must be bound; the sheet test compares the result with VISIBLE or GONE.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).getVisibility();
    }

    private String card() {
        return ((TextView) host.current().findViewById(R.id.countryText)).getText().toString();
    }

    @Test
    public void bottomBarSwitchesTabsAndTwoBacksLeave() throws Exception {
        MainActivity main = guest(null);
        assertEquals(HomeFragment.class, shown(main));
        assertEquals("Home", title());
        host.tap("Settings");
        assertEquals(SettingsFragment.class, shown(main));
        assertEquals("Settings", title());
        host.tap("Premium");
        assertEquals(MoreFragment.class, shown(main));
        assertEquals("Premium", title());
        host.tap("Home");
        assertEquals(HomeFragment.class, shown(main));
        assertEquals("Home", title());
        // From Home a first back only shows the toast and keeps the activity; a second back
        // finishes it.
        host.back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnATabReturnsHomeAndTheExitPromptLapses() throws Exception {
        MainActivity main = guest(null);
        host.tap("Settings");
        // Back on a non-home tab returns to Home with no toast; then a back, a three-second wait
        // and another back leave the activity running, so the exit window is under three seconds.
        host.back();
        assertEquals(HomeFragment.class, shown(main));
        assertEquals("Home", title());
        assertNull(ShadowToast.getTextOfLatestToast());
        host.back();
        host.advance(Duration.ofSeconds(3));
        host.back();
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuSharesTheAppAndOpensTheChat() throws Exception {
        MainActivity main = guest(null);
        shadowOf(main).clickMenuItem(R.id.action_share);
        host.settle();
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the shared text are fixed, leaving the middle free.
        assertTrue(text, text.startsWith("I use FenneRix VPN") && text.endsWith("details?id=com.fennerix.app"));
        shadowOf(main).clickMenuItem(R.id.action_chat);
        host.settle();
        assertEquals(ActivityChat.class, host.current().getClass());
    }

    @Test
    public void updatePollPromptsAgainOnlyAfterFiveMinutes() throws Exception {
        // Serving latest code 17 instead of 16 makes the installed app outdated; the first bNo
        // dismisses the prompt met at launch.
        host = new Host(data("\"latest_version_code\": 16", "\"latest_version_code\": 17"));
        host.launch(OpenerActivity.class);
        host.tap("bNo");
        assertEquals(MainActivity.class, host.current().getClass());
        host.advance(Duration.ofSeconds(2));
        assertTrue(host.texts().contains("A new version of FenneRix is available."));
        host.tap("bNo");
        // After the second dismissal the prompt stays away for four minutes and is back by six, in
        // line with a five-minute gap.
        host.advance(Duration.ofMinutes(4));
        assertFalse(host.texts().contains("A new version of FenneRix is available."));
        host.advance(Duration.ofMinutes(2));
        assertTrue(host.texts().contains("A new version of FenneRix is available."));
    }

    @Test
    public void serverSheetListsTheServersAndPickingOneSelectsIt() throws Exception {
        guest(null);
        // Germany at 24 ms is the card's pick before any choice.
        assertEquals("Germany (24 ms)", card());
        host.tap("serverCard");
        // 100 ms lets the sheet draw before its rows are read.
        host.advance(Duration.ofMillis(100)); // the sheet's first frame
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Germany, 24 ms", "United States, 96 ms")));
        RecyclerView list = (RecyclerView) host.find("servers_grid_recycle_view");
        // Six rows; row 2 carries the premium icon and row 4 the vless badge, while rows 1 and 3
        // carry neither.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, badge(list, 2, R.id.premium_icon));
        assertEquals(View.GONE, badge(list, 1, R.id.premium_icon));
        assertEquals(View.VISIBLE, badge(list, 4, R.id.vless_badge));
        assertEquals(View.GONE, badge(list, 3, R.id.vless_badge));
        // Picking row 1 moves the card to Netherlands and closes the sheet, so its row texts are
        // gone.
        host.row("servers_grid_recycle_view", 1);
        assertEquals("Netherlands (31 ms)", card());
        assertFalse(host.texts().contains("Germany, 24 ms"));
    }

    @Test
    public void theFastestServerChosenIsAFreeOne() throws Exception {
        // United States drops to 5 ms, below Netherlands at 12 ms, yet the card picks Netherlands,
        // so the faster server is passed over.
        guest(data("\"United States (96 ms)\"", "\"United States (5 ms)\"", "\"Netherlands (31 ms)\"", "\"Netherlands (12 ms)\""));
        assertEquals("Netherlands (12 ms)", card());
    }

    @Test
    public void guestCannotPickAVlessServer() throws Exception {
        guest(null);
        host.tap("serverCard");
        // Row 4 is the vless server; the guest gets a notice and the card keeps Germany.
        host.row("servers_grid_recycle_view", 4);
        assertTrue(host.texts().contains("This server has no connection settings."));
        host.tap("OK");
        assertEquals("Germany (24 ms)", card());
    }

    @Test
    public void refreshWithTheServerDownKeepsTheLoadedList() throws Exception {
        guest(null);
        // Each refresh shows two dialogs, the result above "Synchronizing…", so two OK taps
        // follow.
        host.tap("headerIconEnd");
        assertTrue(host.texts().contains("Server list updated."));
        host.tap("OK");
        host.tap("OK"); // "Synchronizing…", shown under the result
        // With the server stopped, the second refresh still needs two OKs, and the sheet keeps six
        // rows and the Germany pick.
        host.server.stop();
        host.tap("headerIconEnd");
        host.tap("OK");
        host.tap("OK");
        host.tap("serverCard");
        assertEquals(6, ((RecyclerView) host.find("servers_grid_recycle_view")).getAdapter().getItemCount());
        assertEquals("Germany (24 ms)", card());
    }

    @Test
    public void guestShortcutsOpenPacksAndTheLoginScreen() throws Exception {
        MainActivity main = guest(null);
        // upgradeLayout opens the Premium tab; headerIconStart on Home opens the login screen.
        host.tap("upgradeLayout");
        assertEquals(MoreFragment.class, shown(main));
        host.tap("Home");
        host.tap("headerIconStart");
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    /** The store owns the purchase and the backend has verified it: home shows the premium chip, not the upgrade. */
    @Test
    public void aPremiumAccountSeesThePremiumChipInsteadOfTheUpgrade() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.signUp("Ann", "ann@example.com", "secret1");
        host.tap("Later");
        // Before any purchase the upgrade block shows.
        assertEquals(View.VISIBLE, host.find("upgradeLayout").getVisibility());
        // An owned pack_1_month purchase is placed in the store list and Ann's account is recorded
        // with the stub server.
        BillingClient.OWNED_PURCHASES.add(new Purchase(
                "{\"productIds\":[\"pack_1_month\"],\"purchaseToken\":\"tok-1\",\"purchaseState\":1}", ""));
        PaidAccount.record(host.server, "ann@example.com");
        // The app is relaunched from Opener and the tabs switched before the chip and the upgrade
        // block are checked.
        host.launch(OpenerActivity.class);
        host.tap("Settings");
        host.tap("Home");
        assertEquals(View.VISIBLE, host.find("premiumChip").getVisibility());
        assertEquals(View.GONE, host.find("upgradeLayout").getVisibility());
    }
}
