/*
 * Runs App_Splash under Robolectric against the stub server and checks which screen it starts
 * next. A verified sign-in leads to App_Home and leaves the balance, contact number, referral
 * code, games, banners and privacy text in preferences. No sign-in, a wrong password or a stopped
 * server leads to Auth_Signin_Signup, and a newly registered account leads to Auth_Verify. Each
 * test calls setup() on a new activity and then checks the started intent with nextStarted.
 */
package com.live.teer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestBase {

    @Test
    public void verifiedAccountStartsAtHomeWithTheSettingsStored() {
        // The values asserted below (balance 1000, the WhatsApp number, the referral code, the
        // game and banner names) must match account 1 and the company data in data.json.
        signedInAs("1", "secret1");
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(App_Home.class);

        assertEquals("1000", prefs().getString("Balance", ""));
        assertEquals("9876500000", prefs().getString("comp_whatsapp", ""));
        assertEquals("9000000001", prefs().getString("ownrefcode", ""));
        assertTrue(prefs().getString("gamesjson", "").contains("Shillong Teer FR"));
        assertTrue(prefs().getString("banners", "").contains("banner1.jpg"));
        assertTrue(prefs().getString("privacy", "").contains("Privacy Policy"));
    }

    @Test
    public void routesBySignInAndVerification() throws Exception {
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(Auth_Signin_Signup.class);

        // The right id with the wrong password must route exactly like having no sign-in at all.
        signedInAs("1", "wrong");
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(Auth_Signin_Signup.class);

        // Referral code 555555 must be one the stub accepts (the company's or an account's own
        // code), or registration fails; a new account starts unverified, and its id is only known
        // after Login.
        assertEquals("true", call("Register.php?a=New Player&b=9000000009&c=newbie&d=secret9&e=555555").getString("status"));
        String id = call("Login.php?a=9000000009&b=secret9").getString("User_id");
        signedInAs(id, "secret9");
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(Auth_Verify.class);
        // On the verification route, Splash_Cache must stay empty.
        assertEquals("", prefs().getString("Splash_Cache", ""));

        server.stop();      // no answer: the splash says so and leads to sign-in
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(Auth_Signin_Signup.class);
        assertEquals("Network Error, Please Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondStartWithinTheHourMakesNoCall() {
        signedInAs("1", "secret1");
        Robolectric.buildActivity(App_Splash.class).setup();
        nextStarted(App_Home.class);

        server.stop();      // a call now would get no answer, and the splash would stay
        Robolectric.buildActivity(App_Splash.class).setup();
        // Straight after setup() no activity has been started yet; App_Home is expected only
        // afterwards, from nextStarted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        nextStarted(App_Home.class);
    }
}
