/*
 * Robolectric tests that drive the account screens through a Host helper, starting each run at the
 * opener screen and skipping the intro to reach the login screen. They cover email sign-up and
 * log-in, form validation, Google sign-in, guest entry, password reset by mailed code and the
 * privacy page. Each outcome is checked against the current activity, the texts on screen, the
 * "status" preferences and the auth token kept through SecureSecrets. Every test builds its own
 * Host in toLogin, and close releases it after the test.
 */
package com.fennerix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fennerix.app.activity.ForgotPasswordActivity;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.MainActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.activity.PrivacyActivity;
import com.fennerix.app.include.SecureSecrets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 email sign-up and log-in, J5 Google sign-in, J6 guest, J7 password reset, J8 privacy page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Null until toLogin runs, which is why close checks it.
     */
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file where the app keeps pref_login, userName and profileId.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("status", Context.MODE_PRIVATE);
    }

    /**
     * Resolves through the current activity, so expected texts come from the same resources the
     * screens use.
     */
    private String str(int id) {
        return host.current().getString(id);
    }

    /** From the start, the intro skipped, to the login screen. */
    private void toLogin() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    /**
     * The terms box is left untouched, so callers tap termsCheck first when the submit should pass
     * it.
     */
    private void submit(String email, String password) {
        host.type("emailInput", email);
        host.type("passwordInput", password);
        host.tap("submitButton");
    }

    private void logOut() {
        host.logOut();
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    /**
     * Matches by substring, so a dialog message only has to contain the text.
     */
    private boolean shows(String text) {
        for (String t : host.texts()) if (t.contains(text)) return true;
        return false;
    }

    /**
     * Looks the field up by its id name; String.valueOf turns a missing error into "null", which
     * then fails the equality check.
     */
    private static CharSequence error(Activity a, String id) {
        return ((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getError();
    }

    @Test
    public void signUpThenLogInStoresTheSessionAndOpensTheMainScreen() throws Exception {
        toLogin();
        host.signUp("Ann", "ann@example.com", "secret1");
        host.tap("Later"); // the invitation shown to a new account
        assertEquals(MainActivity.class, host.current().getClass());
        assertTrue(prefs().getBoolean("pref_login", false));
        assertEquals("Ann", prefs().getString("userName", ""));
        String id = prefs().getString("profileId", "");
        String first = SecureSecrets.getSecret(app(), "authToken");
        assertFalse(id.isEmpty() || first == null || first.isEmpty());

        logOut();
        // The terms box is tapped again after logging out before the form can be sent.
        host.tap("termsCheck");
        submit("ann@example.com", "secret1");
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals(id, prefs().getString("profileId", ""));
        assertNotEquals(first, SecureSecrets.getSecret(app(), "authToken"));
    }

    @Test
    public void loginFormRefusesEachBadInputWithItsMessage() throws Exception {
        toLogin();
        submit("ann@example.com", "secret1");
        assertTrue(shows(str(R.string.please_accept_terms)));
        host.tap("OK");

        host.tap("termsCheck");
        submit("ann@", "secret1");
        Activity login = host.current();
        assertEquals(str(R.string.error_email_invalid), String.valueOf(error(login, "emailInput")));
        submit("ann@example.com", "abc");
        assertEquals(str(R.string.error_password_short), String.valueOf(error(login, "passwordInput")));
        host.tap("switchModeText");
        submit("ann@example.com", "secret1");
        assertEquals(str(R.string.error_name_required), String.valueOf(error(login, "nameInput")));

        host.type("nameInput", "Ann");
        submit("ann@example.com", "secret1");
        host.tap("Later"); // the invitation shown to a new account
        logOut();
        host.tap("termsCheck");
        // A wrong password keeps the login screen and leaves pref_login false.
        submit("ann@example.com", "wrong-one");
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(shows("Wrong email or password"));
        assertFalse(prefs().getBoolean("pref_login", false));
    }

    @Test
    public void googleSignInLogsInThroughTheServer() throws Exception {
        toLogin();
        host.tap("termsCheck");
        host.tap("buttonText");
        host.account("gina@example.com", "Gina");
        assertEquals(MainActivity.class, host.current().getClass());
        assertTrue(prefs().getBoolean("pref_login", false));
        assertEquals("Gina", prefs().getString("userName", ""));
        assertFalse(SecureSecrets.getSecret(app(), "authToken").isEmpty());
    }

    @Test
    public void googleRejectionSignsOutAndShowsTheServersMessageWhileCancelShowsNothing() throws Exception {
        toLogin();
        host.tap("termsCheck");
        host.tap("buttonText");
        // A cancelled picker must return to login with no error message.
        host.answer(Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class, host.current().getClass());
        assertFalse(shows(str(R.string.something_wrong_error_msg)));

        host.tap("buttonText");
        // An account whose email is not an address is refused with the server's message, and
        // pref_login is read with default true so a missing key also fails.
        host.account("not-an-address", "Nobody");
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(shows("Google sign-in gave no email"));
        assertFalse(prefs().getBoolean("pref_login", true));
    }

    @Test
    public void guestReachesTheMainScreenWithoutAnAccount() throws Exception {
        toLogin();
        // Without the terms box checked, guest entry shows the prompt first; once it is checked,
        // it opens the main screen without setting pref_login.
        host.tap("inputText");
        assertTrue(shows(str(R.string.please_accept_terms)));
        host.tap("OK");
        host.tap("termsCheck");
        host.tap("inputText");
        assertEquals(MainActivity.class, host.current().getClass());
        assertFalse(prefs().getBoolean("pref_login", false));
    }

    @Test
    public void resetCodeFromTheMailSetsANewPassword() throws Exception {
        toLogin();
        host.signUp("Rob", "rob@example.com", "oldpass1");
        host.tap("Later"); // the invitation shown to a new account
        logOut();
        host.tap("linkText");
        assertEquals(ForgotPasswordActivity.class, host.current().getClass());
        host.type("emailInput", "rob@example.com");
        host.tap("sendButton");
        host.tap("OK");
        List<String> mail = host.server.mailbox("rob@example.com");
        // Strips every non-digit from the newest mail, so a text such as "Code: 482913" leaves
        // "482913".
        String code = mail.get(mail.size() - 1).replaceAll("\\D", "");
        host.type("codeInput", code);
        host.type("passwordInput", "newpass1");
        host.tap("secondaryButton");
        assertEquals(LoginActivity.class, host.current().getClass());

        host.tap("termsCheck");
        // After the reset the old password is refused and only the new one logs in.
        submit("rob@example.com", "oldpass1");
        assertTrue(shows("Wrong email or password"));
        host.tap("OK");
        submit("rob@example.com", "newpass1");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void resetRefusesUnknownEmailShortAndWrongCodes() throws Exception {
        toLogin();
        host.signUp("Kim", "kim@example.com", "oldpass1");
        host.tap("Later"); // the invitation shown to a new account
        logOut();
        host.tap("linkText");
        host.type("emailInput", "nobody@example.com");
        host.tap("secondaryButton");
        assertTrue(shows("No account uses this email"));
        host.tap("OK");
        // An unknown email never reveals the code and password fields.
        assertFalse(host.find("resetLayout").isShown());

        host.type("emailInput", "kim@example.com");
        host.tap("sendButton");
        host.tap("OK");
        Activity reset = host.current();
        host.type("codeInput", "123");
        host.type("passwordInput", "newpass1");
        host.tap("secondaryButton");
        // A three-digit code is refused by the form itself, before any request.
        assertEquals(str(R.string.error_code_short), String.valueOf(error(reset, "codeInput")));
        String code = host.server.mailbox("kim@example.com").get(0).replaceAll("\\D", "");
        // The wrong code is chosen to differ from the mailed one: 000001 if the real code is
        // 000000, else 000000.
        host.type("codeInput", code.equals("000000") ? "000001" : "000000");
        host.tap("secondaryButton");
        assertTrue(shows("Wrong code"));
        host.tap("OK");
        assertEquals(ForgotPasswordActivity.class, host.current().getClass());
    }

    @Test
    public void privacyLinkShowsThePolicyFromTheConfig() throws Exception {
        toLogin();
        host.tap("optionText");
        assertEquals(PrivacyActivity.class, host.current().getClass());
        WebView web = (WebView) host.find("webview");
        // The policy arrives as HTML loaded with a base URL, so the last such load is checked for
        // a line of the policy text.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("It does not log the sites you visit through the VPN."));
        assertEquals(View.GONE, host.find("cvLoading").getVisibility());
        host.back();
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}
