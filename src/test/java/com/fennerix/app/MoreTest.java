/*
 * Drives the app through Host as a person would: each test signs up a new user against its own
 * local server, then works the more tab's packs and promoted apps, the referral sheet, the redeem
 * dialog or the purchase screen, and checks texts, views, toasts and the intents that left the
 * app. A test that needs other server data passes a copy of the data file with one text replaced,
 * made by data(). The helpers in, text, inRow and field find views by id name on the top showing
 * dialog or the activity, and laying a list out first makes its rows exist. close() ends the Host
 * and empties the static owned-purchase list after every test.
 */
package com.fennerix.app;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fennerix.app.activity.ActivityBuyPack;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.include.AppConstant;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 packs on the more tab, J18 promoted apps, J19 referral sheet, J20 redeem code, J21 purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private Host host;

    @After
    public void close() {
        // OWNED_PURCHASES is static, reached through the class, so it outlives a test; clearing it
        // keeps the purchase one test adds out of the next.
        BillingClient.OWNED_PURCHASES.clear();
        // host stays null when a test fails before signUp, so the check keeps teardown from
        // throwing over the real failure.
        if (host != null) host.close();
    }

    /** Signs up through the login screen; the invite popup's button leads to the more tab. */
    private void openMoreTab(Path data) throws Exception {
        signUp(data);
        host.tap("Invite");
    }

    private void signUp(Path data) throws Exception {
        // A null path makes Host start the server with its default data file.
        host = new Host(data);
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.signUp("Ann", "ann@example.com", "secret1");
    }

    /**
     * Expected texts come from the app's own string resources, formatted with args, so the tests
     * do not copy the wording.
     */
    private String str(int res, Object... args) {
        return host.current().getString(res, args);
    }

    /** The view with that id name on the newest shown dialog that has it, else on the activity. */
    private View in(String name) {
        int id = host.current().getResources().getIdentifier(name, "id", "com.fennerix.app");
        // Newest dialog first, and only showing ones: ShadowDialog keeps dismissed dialogs in this
        // list. Unlike Host.find, nothing here falls back to matching visible text.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            View v = shown.get(k).isShowing() ? shown.get(k).findViewById(id) : null;
            if (v != null) return v;
        }
        return host.current().findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        host.settle();
    }

    private String text(String name) {
        return ((TextView) in(name)).getText().toString();
    }

    /** A view of row {@code index} of that list, after laying the list out as the screen would. */
    private View inRow(String list, int index, String name) {
        androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) in(list);
        // 540 by at most 1170 is half of the 1080 by 2340 picture Host.save draws; RecyclerView
        // only creates holders for rows that fit this layout, so a row below that height would
        // have no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1170, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 540, rv.getMeasuredHeight());
        View row = rv.findViewHolderForAdapterPosition(index).itemView;
        return row.findViewById(row.getResources().getIdentifier(name, "id", "com.fennerix.app"));
    }

    /**
     * Depth first in child order, returning the first EditText met, or null when the tree has
     * none.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A copy of the server's data file with one text replaced. */
    private static Path data(String from, String to) throws Exception {
        // The path is read from the working directory. replace() changes every occurrence of from,
        // so from must appear once for a single change; the temp file is left behind.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/servers.json")), "UTF-8");
        Path p = Files.createTempFile("servers", ".json");
        Files.write(p, data.replace(from, to).getBytes("UTF-8"));
        return p;
    }

    /** Another person signs up with this referral code (the store's install referrer would carry it). */
    private void friendSignsUpWith(String code, int n) throws Exception {
        JsonObject r = new JsonObject();
        r.addProperty("method", "register");
        r.addProperty("name", "Friend " + n);
        r.addProperty("email", "friend" + n + "@example.com");
        r.addProperty("password", "secret1");
        r.addProperty("refBy", code);
        // The register call goes straight to the server, not through the app: the JSON is
        // Base64-encoded, then URL-encoded as the form field info, so characters such as + / =
        // survive the form body.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "api.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("info=" + URLEncoder.encode(Base64.getEncoder().encodeToString(r.toString().getBytes("UTF-8")), "UTF-8")).getBytes("UTF-8"));
        }
        // Only the status is checked; the reply body is never read.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void packsShowSelectAndBuyEndsUnpaidWhileRestoreFindsNothing() throws Exception {
        openMoreTab(null);
        assertEquals(str(R.string.Monthly_pack), ((TextView) inRow("packsList", 0, "nameValue")).getText().toString());
        assertEquals(str(R.string.annual_pack), ((TextView) inRow("packsList", 1, "nameValue")).getText().toString());
        // Before any tap, row 1 carries the selected background; after row 0 is tapped, that same
        // drawable must move to row 0 and row 1 must show another one.
        android.graphics.drawable.Drawable selected = inRow("packsList", 1, "main_container").getBackground();
        host.row("packsList", 0);
        assertEquals(selected, inRow("packsList", 0, "main_container").getBackground());
        assertFalse(selected == inRow("packsList", 1, "main_container").getBackground());
        // With no product found, the buy button shows the product_not_found dialog; purchaseButton
        // then restores, finds nothing and only toasts.
        click(in("cancel_acc"));
        assertTrue(host.texts().contains(str(R.string.product_not_found)));
        host.tap("OK");
        click(in("purchaseButton"));
        assertEquals(str(R.string.restore_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConstant.isPremium);
    }

    @Test
    public void paidStandInSendsThePurchaseToTheServerWhichRefusesIt() throws Exception {
        // One owned purchase with token tok-123, so the restore finds it and sends it on; the
        // server refuses it, so the label stays on verifying and premium stays off.
        BillingClient.OWNED_PURCHASES.add(new Purchase(
                "{\"productIds\":[\"pack_1_month\"],\"purchaseToken\":\"tok-123\",\"purchaseState\":1}", ""));
        openMoreTab(null);
        click(in("purchaseButton"));
        assertEquals(str(R.string.restore_verifying), text("statusLabel"));
        List<JsonObject> sent = host.server.purchaseAttempts();
        assertFalse(sent.isEmpty());
        assertEquals("tok-123", sent.get(0).get("purchase_token").getAsString());
        assertFalse(AppConstant.isPremium);
    }

    @Test
    public void promotedAppsOfferInstallOrOpenAndTheInstallClaimShowsTheServersAnswer() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.fennerix.browser";
        // Installing this package turns one promoted app's button into the open label while the
        // other keeps install_and_download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        openMoreTab(null);
        assertEquals("FenneRix Notes", ((TextView) inRow("moreAppsList", 0, "nameText")).getText().toString());
        TextView install = (TextView) inRow("moreAppsList", 0, "actionButton");
        TextView open = (TextView) inRow("moreAppsList", 1, "actionButton");
        assertEquals(str(R.string.install_and_download), install.getText().toString());
        assertEquals(str(R.string.download), open.getText().toString());
        // Cleared first so that get(0) is the intent this tap sent out to the store.
        host.outside.clear();
        click(install);
        Intent store = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.fennerix.notes"));
        click(open);
        assertTrue(host.texts().contains("We could not verify this install yet. Please try again later"));
    }

    @Test
    public void promotedAppsFallBackToTheSecondRequestAndHideAnEmptySection() throws Exception {
        // The promoted apps move under another key and the apps list comes back empty; with
        // nothing on either request, the title and list both hide.
        openMoreTab(data("\"apps\": [", "\"apps\": [], \"unused_apps\": ["));
        assertEquals(View.GONE, in("moreAppsTitle").getVisibility());
        assertEquals(View.GONE, in("moreAppsList").getVisibility());
    }

    @Test
    public void referralSheetShowsCodeCopiesSharesAndClaims() throws Exception {
        openMoreTab(null);
        host.tap("secondaryCard");
        String code = text("codeText");
        assertTrue(code.startsWith("FX"));
        // A new user has no referrals yet, so there is nothing to claim.
        assertEquals(View.GONE, in("claimButton").getVisibility());
        click(in("codeCard"));
        ClipboardManager clip = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        host.tap("OK");
        host.outside.clear();
        click(in("shareButton"));
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("ref=" + code));
        // Five friends register with the code on the server; the sheet is closed and opened again
        // so it reloads and shows claimButton.
        for (int i = 0; i < 5; i++) friendSignsUpWith(code, i);
        click(in("closeButton"));
        host.tap("secondaryCard");
        assertEquals(View.VISIBLE, in("claimButton").getVisibility());
        click(in("claimButton"));
        assertTrue(host.texts().contains("7 reward days recorded"));
        host.tap("OK");
        // Five referrals bring 7 reward days, as the server recorded them; claiming leaves nothing
        // to claim and does not make the user premium.
        assertEquals(str(R.string.referral_total_rewards_fmt, 5, 7), text("rewardsText"));
        assertEquals(View.GONE, in("claimButton").getVisibility());
        assertFalse(AppConstant.isPremium);
    }

    @Test
    public void redeemCodeNeedsACodeAndTheServerRefusesIt() throws Exception {
        openMoreTab(null);
        host.tap("secondaryCard");
        click(in("helpButton"));
        // The redeem dialog's field is found by type, as the first EditText on the top window.
        EditText code = field(host.window());
        host.tap(str(R.string.redeem));
        // Redeeming with an empty field sets the field's error to the hint text instead of sending
        // a request.
        assertEquals(str(R.string.enter_code_hint), String.valueOf(code.getError()));
        code.setText("SPRING24");
        host.tap(str(R.string.redeem));
        assertTrue(host.texts().contains("This code is not valid"));
        assertFalse(AppConstant.isPremium);
    }

    @Test
    public void purchaseScreenOffersPacksAndSubscribingEndsUnpaid() throws Exception {
        signUp(data("\"max_shows\": 2,", "\"max_shows\": 0,")); // no invite popup: the plans popup shows
        host.tap("See plans");
        // The plans popup's button opens the purchase screen.
        assertEquals(ActivityBuyPack.class, host.current().getClass());
        assertEquals("1 Month", ((TextView) inRow("recyclerViewAllCredits", 0, "priceValue")).getText().toString());
        assertEquals(str(R.string.buy_credits_subscribe_button), text("cancel_acc"));
        click(in("cancel_acc"));
        assertTrue(host.texts().contains(str(R.string.purchase_failed)));
        host.tap("OK");
        // A failed subscribe must leave the screen out of its manage state.
        assertFalse(str(R.string.buy_credits_manage_title).equals(text("tvHeadline")));
    }
}
