/*
 * Exercises the signed-out flows under Robolectric against the test server: sign-in, registration,
 * forgotten password and phone verification. Each flow starts from the splash, which leads to the
 * sign-in screen when nothing is stored. Each test checks the field errors set by local validation
 * at once, and waits for toasts that depend on a server reply. Codes are read back through
 * server.otp and compared with the copy the app keeps in preferences. Where the server must hold
 * state, plain calls to its endpoints register accounts or read their verify flags.
 */
package com.live.teer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign in, register, forgot password, verify phone. */
public class SignInTest extends AppTestBase {

    /** Starts the app signed out: the splash fills the settings and leads to the sign-in screen. */
    static Auth_Signin_Signup signInScreen() {
        // With no user stored, the splash routes to the sign-in screen, which follow then creates.
        Robolectric.buildActivity(App_Splash.class).setup();
        return follow(Auth_Signin_Signup.class);
    }

    static String error(Activity a, int id) {
        // Returns null when the field has no error set, so a test can tell no message from an
        // empty one.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void toastSays(String text) {
        // Polls because the toast appears only after the server answers; toasts from local checks
        // are read directly instead.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Types into the two sign-in fields; the same ids are reused by the register form for its
     * first two fields.
     */
    static void login(Activity a, String phone, String password) {
        type(a, R.id.col1, phone);
        type(a, R.id.col2, password);
        a.findViewById(R.id.login).performClick();
    }

    /** The register form filled with good values, the terms accepted, then "register" pressed. */
    static void register(Activity a, String name, String user, String phone, String pw, String pw2, String ref) {
        String[] v = {name, user, phone, pw, pw2, ref};
        // The six fields in order: name, username, phone, password, confirmation, referral.
        int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5, R.id.col6};
        for (int i = 0; i < 6; i++) type(a, ids[i], v[i]);
        a.findViewById(R.id.register).performClick();
    }

    @Test
    public void signInStoresTheUserAndGoesHomeThroughTheSplash() throws Exception {
        login(signInScreen(), "9000000001", "secret1");
        nextStarted(App_Splash.class);
        // A sign-in stores the server's user id, username and a "true" string for Logged before
        // handing back to the splash.
        assertEquals("1", prefs().getString("userID", ""));
        assertEquals("player1", prefs().getString("Username", ""));
        assertEquals("true", prefs().getString("Logged", ""));
        // A second splash run, now signed in, goes Home for this verified account.
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(App_Home.class);

        // a password with '&' and '#' reaches Login.php and NewCompany.php whole
        call("Register.php?a=Amit&b=9000000008&c=amit&d=pass%26word%231&e=555555");
        // Clearing preferences signs the device out, so the splash shows the sign-in screen again.
        prefs().edit().clear().commit();
        login(signInScreen(), "9000000008", "pass&word#1");
        nextStarted(App_Splash.class);
        Robolectric.buildActivity(App_Splash.class).setup();
        // The account registered by call is not verified, so the splash sends it to Auth_Verify
        // instead of Home. Reaching that screen shows the password with '&' and '#' matched on the
        // server.
        nextStarted(Auth_Verify.class);
    }

    @Test
    public void signInRefusesBadFieldsAndShowsTheServersWord() {
        Auth_Signin_Signup a = signInScreen();
        login(a, "", "secret1");
        assertEquals("Please Enter Phone", error(a, R.id.col1));
        // A space inside the number fails the same check as an empty phone.
        login(a, "9000 000001", "secret1");
        assertEquals("Please Enter Phone", error(a, R.id.col1));
        login(a, "9000000001", "");
        assertEquals("Please Enter Password", error(a, R.id.col2));
        login(a, "9000000001", "wrong1");
        toastSays("Invalid Password");
        assertEquals("", prefs().getString("userID", ""));

        server.stop();
        login(a, "9000000001", "secret1");
        networkError();
        // The progress dialog must be dismissed after the failure, not left up.
        assertTrue(!a.progressDialog.isShowing());
    }

    @Test
    public void registerCreatesTheAccountAndSignsItIn() throws Exception {
        Auth_Signin_Signup a = signInScreen();
        // The same button first switches the screen to its register form; a second press submits.
        a.findViewById(R.id.register).performClick();
        // Opens the privacy policy from the register form.
        a.findViewById(R.id.cnt2).performClick();
        App_Privacy p = follow(App_Privacy.class);
        assertEquals("Privacy Policy", text(p, R.id.live));
        assertTrue(text(p, R.id.cntnt).contains("We keep your phone number"));

        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        // The referral is an existing account's phone, and the password contains '#'.
        register(a, "New Player", "newbie", "9000000009", "secret#9", "secret#9", "9000000001");
        nextStarted(App_Splash.class);
        assertEquals("9000000009", prefs().getString("Phone", ""));
        assertEquals("newbie", prefs().getString("Username", ""));
        // The server stored the given name; '#' is sent as %23 so the query keeps it whole.
        assertEquals("New Player", call("Login.php?a=9000000009&b=secret%239").getString("Name"));
        Robolectric.buildActivity(App_Splash.class).setup();
        // A new account is unverified, so the splash leads to Auth_Verify.
        nextStarted(Auth_Verify.class);
    }

    @Test
    public void registerHoldsEachFieldRule() throws Exception {
        Auth_Signin_Signup a = signInScreen();
        a.findViewById(R.id.register).performClick();
        // Each call breaks exactly one field while the others stay valid, so the error shown
        // belongs to that field alone.
        register(a, "", "newbie", "9000000009", "secret9", "secret9", "");
        assertEquals("Please Enter Valid Name", error(a, R.id.col1));
        register(a, "New Player", "new bie", "9000000009", "secret9", "secret9", "");
        assertEquals("Please Enter Valid Username", error(a, R.id.col2));
        register(a, "New Player", "new@bie", "9000000009", "secret9", "secret9", "");
        assertEquals("Please Enter Valid Username", error(a, R.id.col2));
        // Nine digits fail the phone rule.
        register(a, "New Player", "newbie", "900000009", "secret9", "secret9", "");
        assertEquals("Please Enter Valid Phone Number", error(a, R.id.col3));
        register(a, "New Player", "newbie", "9000000009", "sec9!", "sec9!", "");
        assertEquals("Please Enter Strong Password", error(a, R.id.col4));
        register(a, "New Player", "newbie", "9000000009", "secret9", "secret8", "");
        assertEquals("Passwords Do Not Match", error(a, R.id.col5));
        // A referral equal to the user's own phone is refused.
        register(a, "New Player", "newbie", "9000000009", "secret9", "secret9", "9000000009");
        assertEquals("Referral Cannot Be Yourself", error(a, R.id.col6));
        register(a, "New Player", "newbie", "9000000009", "secret9", "secret9", "");
        toastSays("Please read and accept our terms and privacy policy");
        // Without the terms accepted, no request went out and the account does not exist.
        assertEquals("Account Not Found, Please Register", call("Login.php?a=9000000009&b=secret9").getString("status"));

        // the server's word on a taken phone; then back and login both return to the sign-in form
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        // The phone belongs to a seeded account, so the server refuses it.
        register(a, "New Player", "newbie", "9000000002", "secret9", "secret9", "");
        toastSays("Phone Number Already Registered");
        a.findViewById(R.id.back).performClick();
        assertTrue(shown(a, R.id.forgot));
        a.findViewById(R.id.register).performClick();
        a.findViewById(R.id.login).performClick();
        // Login from the register form also returns to the sign-in form, where the forgot link
        // shows again.
        assertTrue(shown(a, R.id.forgot));
    }

    static Auth_Forgot forgotScreen() {
        signInScreen().findViewById(R.id.forgot).performClick();
        return follow(Auth_Forgot.class);
    }

    @Test
    public void forgotPasswordShowsThePasswordForTheRightCode() {
        Auth_Forgot f = forgotScreen();
        type(f, R.id.number, "9000000001");
        f.findViewById(R.id.sendotp).performClick();
        // Waits until the server has issued a code, since sending is asynchronous.
        waitFor(() -> server.otp("9000000001") != null);
        assertTrue(shown(f, R.id.verifypart));
        // The app keeps its own copy of the sent code in preferences.
        assertEquals(prefs().getString("OTP", ""), server.otp("9000000001"));
        type(f, R.id.otp, server.otp("9000000001"));
        f.findViewById(R.id.verify).performClick();
        assertTrue(shown(f, R.id.passwordpart));
        assertEquals("secret1", text(f, R.id.password));
        // The copy button puts the shown password on the clipboard.
        f.findViewById(R.id.copy).performClick();
        assertEquals("secret1", clipboard());
    }

    @Test
    public void forgotPasswordRefusesUnknownPhonesAndWrongCodes() {
        Auth_Forgot f = forgotScreen();
        // Nine digits are refused locally, so the toast is read at once without a wait.
        type(f, R.id.number, "900000000");
        f.findViewById(R.id.sendotp).performClick();
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        type(f, R.id.number, "9000000077");
        f.findViewById(R.id.sendotp).performClick();
        toastSays("Number Not Registered");
        // No code is issued for an unregistered number.
        assertNull(server.otp("9000000077"));

        type(f, R.id.number, "9000000001");
        f.findViewById(R.id.sendotp).performClick();
        waitFor(() -> server.otp("9000000001") != null);
        String code = server.otp("9000000001");
        // Five digits fail the length check before any code comparison.
        type(f, R.id.otp, "12345");
        f.findViewById(R.id.verify).performClick();
        assertEquals("Enter 6 Digit Code", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that cannot match: "111111" if the real code is all zeros,
        // otherwise all zeros.
        type(f, R.id.otp, code.equals("000000") ? "111111" : "000000");
        f.findViewById(R.id.verify).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(f, R.id.verifypart));
        // A wrong code keeps the verify part and reveals no password.
        assertTrue(text(f, R.id.password).isEmpty());

        server.stop();
        f.findViewById(R.id.sendotp).performClick();
        networkError();
    }

    /** A new account, signed in on this device: the splash sends it to Auth_Verify. */
    Auth_Verify verifyScreen() throws Exception {
        call("Register.php?a=New Player&b=9000000009&c=newbie&d=secret9&e=555555");
        String id = call("Login.php?a=9000000009&b=secret9").getString("User_id");
        // Stores the session the splash reads; apply() writes asynchronously, but reads through
        // the same preferences already see the values.
        prefs().edit().putString("userID", id).putString("password", "secret9").putString("Phone", "9000000009").apply();
        Robolectric.buildActivity(App_Splash.class).setup();
        return follow(Auth_Verify.class);
    }

    @Test
    public void verifyPhoneMarksTheAccountVerifiedAndGoesHome() throws Exception {
        Auth_Verify v = verifyScreen();
        assertEquals("9000000009", text(v, R.id.number));
        v.findViewById(R.id.sendotp).performClick();
        assertTrue(shown(v, R.id.verifypart));
        assertEquals("Enter code received on 9000000009", text(v, R.id.info));
        waitFor(() -> server.otp("9000000009") != null);
        // Uses the code the app saved when sending.
        type(v, R.id.otp, prefs().getString("OTP", ""));
        v.findViewById(R.id.verify).performClick();
        // A verified phone returns through the splash, which now goes Home.
        follow(App_Splash.class);
        nextStarted(App_Home.class);
    }

    @Test
    public void verifyPhoneRefusesWrongCodesTakenNumbersAndCountsDownToResend() throws Exception {
        Auth_Verify v = verifyScreen();
        type(v, R.id.number, "900000000");
        v.findViewById(R.id.sendotp).performClick();
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());

        type(v, R.id.number, "9000000009");
        v.findViewById(R.id.sendotp).performClick();
        waitFor(() -> server.otp("9000000009") != null);
        String code = server.otp("9000000009");
        type(v, R.id.otp, code.equals("000000") ? "111111" : "000000");
        v.findViewById(R.id.verify).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        // a countdown, then "Resend OTP" and the contact link; resend sends a new code
        assertTrue(!shown(v, R.id.contactus));
        // After two seconds the resend view shows the seconds left as a number.
        idle(2);
        int left = Integer.parseInt(text(v, R.id.resend));
        idle(10);
        // Ten more seconds lower it by exactly ten.
        assertEquals(String.valueOf(left - 10), text(v, R.id.resend));
        idle(60);
        // After another 60 seconds the countdown has ended and resend is offered, together with
        // the contact link.
        assertEquals("Resend OTP", text(v, R.id.resend));
        assertTrue(shown(v, R.id.contactus));

        // another account's number: the server's word, and back to the send part
        type(v, R.id.number, "9000000001");
        // Resend sends a code to the number now typed, not the one shown before.
        v.findViewById(R.id.resend).performClick();
        waitFor(() -> server.otp("9000000001") != null);
        type(v, R.id.otp, server.otp("9000000001"));
        v.findViewById(R.id.verify).performClick();
        toastSays("Number exists, Please enter another number");
        assertTrue(shown(v, R.id.sendpart));
        assertTrue(!shown(v, R.id.verifypart));
        // The account's verify flag stays "false", because the taken number was not accepted.
        assertEquals("false", call("NewCompany.php?a=" + prefs().getString("userID", "") + "&b=secret9").getString("verify"));
    }
}
