/*
 * Drives the profile screen end to end under Robolectric. Each test signs a new account up through
 * the opener and login screens, then opens the profile from the home screen. It then acts through
 * the option rows and the dialogs they open. The helpers fill a dialog's text fields in layout
 * order and press its positive button, then read back labels, shown texts or the "status"
 * preferences. Server-side effects are checked through the app itself, by signing in again with
 * the old or new credentials.
 */
package com.fennerix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.activity.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J27 profile: show, message, password, email, log out, delete account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set by openProfile in every test; it stays null if a test fails before that, which is why
     * close checks it.
     */
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /**
     * Log out and delete read the login flag and the profile id back from this preferences file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    /** Ann signs up on the login screen and opens her profile from home. */
    private void openProfile() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.signUp("Ann", "ann@example.com", "secret1");
        host.tap("Later"); // the invitation shown to a new account
        // The header's start icon on the home screen leads to the profile; on() fails the test,
        // listing the texts shown, if another screen came up.
        host.tap("headerIconStart");
        on(ProfileActivity.class);
    }

    private void saw(String text) {
        // Joins every shown text with newlines, so the wanted text may match inside a longer one,
        // and the failure message carries the whole list.
        assertTrue(host.texts() + " lacks " + text, String.join("\n", host.texts()).contains(text));
    }

    private void on(Class<?> screen) {
        assertEquals(host.texts().toString(), screen, host.current().getClass());
    }

    private String s(int id) {
        return host.current().getString(id);
    }

    private String shown(String id) {
        // Resolves the view id from its name at run time, so callers pass ids as strings like the
        // other helpers.
        return ((TextView) host.current().findViewById(host.current().getResources()
                .getIdentifier(id, "id", "com.fennerix.app"))).getText().toString();
    }

    /** Taps a profile option, fills the dialog's fields in order and presses its button. */
    private void fill(String option, String... values) {
        host.tap(option);
        List<EditText> fields = new ArrayList<>();
        collect(host.window(), fields);
        // Guards the field order: a dialog with more or fewer fields than values fails here rather
        // than filling the wrong ones. The password change, for example, passes current then new
        // for its two fields.
        assertEquals(values.length, fields.size());
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        confirm();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static void collect(View v, List<EditText> out) {
        // Depth-first in child order, so fields come out in the order they sit in the layout,
        // which fill relies on.
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void signIn(String email, String password) {
        host.type("emailInput", email);
        host.type("passwordInput", password);
        // Ticks the terms box only when it is unticked, since a second tap on a later sign-in
        // would untick it.
        if (!((Checkable) host.find("termsCheck")).isChecked()) host.tap("termsCheck");
        host.tap("submitButton");
    }

    @Test
    public void showsTheServersProfileAndSendsAMessage() throws Exception {
        openProfile();
        assertEquals("Ann", shown("nameText"));
        assertEquals("ann@example.com", shown("emailText"));

        // Two letters with spaces around them must draw the too-short warning rather than be sent.
        fill("fifthOption", " hi ");
        saw(s(R.string.send_message_short));
        host.tap("OK");
        fill("fifthOption", "My VPN drops at night");
        saw("Message sent");

        host.tap("OK");
        host.tap("backButton");
        host.tap("actionIcon");
        on(ActivityChat.class);
        RecyclerView list = (RecyclerView) host.find("recyclerView"); // laid out at phone size, as drawn
        // RecyclerView only returns view holders for laid-out rows, so the list is measured and
        // laid out at 540 by 1170 pixels before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1170, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 540, 1170);
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textMessage);
        // startsWith, since the row may carry more text after the message.
        assertTrue(row.getText().toString().startsWith("My VPN drops at night"));
    }

    @Test
    public void changedPasswordReplacesTheOldOneAndLogOutEndsTheSession() throws Exception {
        openProfile();
        fill("secondOption", "secret1", "secret2");
        saw("Password changed");
        host.tap("OK");

        // Log out asks for confirmation, which confirm presses.
        host.tap("fourthOption");
        confirm();
        on(LoginActivity.class);
        // The default is true, so the check only passes if the flag is stored as false; the
        // profile id must be removed entirely.
        assertFalse(prefs().getBoolean("pref_login", true));
        assertFalse(prefs().contains("profileId"));

        // The old password must now be refused and the new one accepted, which shows the change
        // reached the server.
        signIn("ann@example.com", "secret1");
        saw("Wrong email or password");
        host.tap("OK");
        signIn("ann@example.com", "secret2");
        on(MainActivity.class);
    }

    /** The password change rotates the token; the app keeps the new one, so later requests still pass. */
    @Test
    public void emailChangeShowsTheNewAddressAfterAPasswordChange() throws Exception {
        openProfile();
        fill("secondOption", "secret1", "secret2");
        host.tap("OK");
        // The email change asks for the current password, which is now the second one.
        fill("firstOption", "secret2", "ann.new@example.com");
        saw("Email changed");
        assertEquals("ann.new@example.com", shown("emailText"));
    }

    @Test
    public void badInputIsRefusedAndTheAccountStaysAsItWas() throws Exception {
        openProfile();
        // Each bad input draws its own message and leaves the profile open: a too-short new
        // password, a wrong current password, a malformed email, and a wrong password for
        // deletion.
        fill("secondOption", "secret1", "short");
        saw(s(R.string.error_password_short));
        host.tap("OK");
        fill("secondOption", "wrong1", "secret2");
        saw("The current password is wrong");
        host.tap("OK");
        fill("firstOption", "secret1", "not-an-email");
        saw(s(R.string.error_email_invalid));
        host.tap("OK");
        fill("thirdOption", "wrong1");
        saw("The password is wrong");
        host.tap("OK");
        on(ProfileActivity.class);

        // After all the refusals the first password still works, so none of the failed changes
        // altered the account.
        fill("firstOption", "secret1", "ann2@example.com");
        assertEquals("ann2@example.com", shown("emailText"));
    }

    @Test
    public void deletedAccountIsGoneFromTheServer() throws Exception {
        openProfile();
        fill("thirdOption", "secret1");
        on(LoginActivity.class);
        assertFalse(prefs().getBoolean("pref_login", true));

        // The same credentials are refused afterwards, so the account is gone on the server, not
        // only signed out locally.
        signIn("ann@example.com", "secret1");
        saw("Wrong email or password");
    }
}
