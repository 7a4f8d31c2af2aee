/*
 * Tests App_Home and the screens it opens, after real start-ups against the stub server. The
 * @Before step fixes the server clock and rewrites data.json so the second game has today's
 * result, the third is on holiday and the fourth opens after noon; each home row shows one pair of
 * games. startAs runs splash then home and consumes the notification-permission request, so later
 * calls to next() return the activity a click started. Tests check account details, banners, game
 * states, menu targets, the low-balance dialog and the demo account.
 */
package com.live.teer2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Set;

public class HomeTest extends AppTestBase {

    /** Server clock on a fixed day at noon (Monday 21 Dec 2026 unless a Sunday is wanted). */
    void serverDay(int day) {
        // The same zone as the app, so the server's noon is the app's local noon; clockAt is not
        // used here.
        ZoneId z = ZoneId.systemDefault();
        // Noon local time on the given day of a fixed month; the tests use 21 for a weekday and 20
        // for a Sunday.
        server.clock(Clock.fixed(LocalDateTime.of(2026, 12, day, 12, 0).atZone(z).toInstant(), z));
    }

    /** Monday: Shillong FR open, SR with today's result; Khanapara FR on holiday, SR opening at 13:00. */
    @Before
    public void gameStates() throws Exception {
        serverDay(21);
        JsonObject d = JsonParser.parseString(Files.readString(data.resolve("data.json"))).getAsJsonObject();
        // A result dated today for game id 2, which the first row shows as 63 in its second
        // column.
        d.getAsJsonArray("results").add(JsonParser.parseString("{game_id:'2',date:'2026-12-21',value:'63'}"));
        // Array positions 2 and 3 are the second row's two games: the first is on holiday today,
        // the second opens at 13:00, after the server's noon, hence OPENS SOON.
        d.getAsJsonArray("games").get(2).getAsJsonObject().add("holidays", JsonParser.parseString("['2026-12-21']"));
        d.getAsJsonArray("games").get(3).getAsJsonObject().addProperty("open", "13:00:00");
        Files.writeString(data.resolve("data.json"), d.toString());
    }

    /** A real start-up of a signed-in account: App_Splash, NewCompany.php, App_Home. */
    static App_Home startAs(String id, String password, String username, String phone) {
        // Splash_Cache is stored empty, the same value refresh leaves behind (checked near the end
        // of the menu test).
        prefs().edit().putString("userID", id).putString("password", password)
                .putString("Username", username).putString("Phone", phone).putString("Splash_Cache", "").apply();
        Robolectric.buildActivity(App_Splash.class).setup();
        // The started intent is passed on so App_Home receives whatever the splash put in it.
        return open(nextStarted(App_Home.class));
    }

    /** Creates App_Home as started, with the notification permission request it makes. */
    static App_Home open(Intent started) {
        App_Home home = Robolectric.buildActivity(App_Home.class, started).setup().get();
        // Every home creation starts a permission request; taking it here keeps it out of the next
        // click's result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        return home;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View row(Activity home, int i) {
        return ((ViewGroup) home.findViewById(R.id.linearLayout)).getChildAt(i);
    }

    /**
     * Returns the next started intent, or null if the click started none, which the demo-account
     * test relies on.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next();
    }

    @Test
    public void homeShowsAccountBannersAndGameStates() {
        App_Home home = startAs("1", "secret1", "player1", "9000000001");
        assertEquals("player1\n9000000001", text(home, R.id.username));
        assertEquals("1000", text(home, R.id.balance));
        assertEquals("Complaint Number : 9876500001", text(home, R.id.complaint));
        assertNull(ShadowDialog.getLatestDialog());             // no low-balance dialog at 1000

        home.findViewById(R.id.top_ic1).performClick();
        View decor = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing the decor each pass lets the drawer's animation advance until it reports open.
        waitFor(() -> { decor.draw(canvas); return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START); });

        ViewPager pager = home.findViewById(R.id.bannerViewpager);
        // One dot per banner, two here.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.bannerDotsLL)).getChildCount());
        // The pager's children may not be in page order, so the child whose text is visible is
        // taken.
        View first = pager.getChildAt(0).findViewById(R.id.txt).getVisibility() == View.VISIBLE ? pager.getChildAt(0) : pager.getChildAt(1);
        assertEquals("Welcome to Online Teer", text(first, R.id.txt));
        waitFor(() -> ((ImageView) first.findViewById(R.id.img)).getDrawable() != null);
        // The banner image is also cached in the app's files directory.
        assertTrue(new File(home.getFilesDir(), "banner1.jpg").length() > 0);

        assertEquals(2, ((ViewGroup) home.findViewById(R.id.linearLayout)).getChildCount());
        View shillong = row(home, 0), khanapara = row(home, 1);
        assertEquals("Shillong Teer", text(shillong, R.id.gamename));
        assertEquals("09:00 AM - 03:30 PM", text(shillong, R.id.gametime));
        assertEquals("PLAY NOW", text(shillong, R.id.play));
        assertEquals("63", text(shillong, R.id.play2));
        assertEquals("Result : 04:45 PM", text(shillong, R.id.resulttime2));
        assertEquals("TODAY HOLIDAY", text(khanapara, R.id.play));
        assertEquals("OPENS SOON", text(khanapara, R.id.play2));
        khanapara.findViewById(R.id.play2).performClick();
        // The 13:00 opening is shown in 12-hour form in the toast.
        assertEquals("Game Opens at 01:00 PM, Please Wait", ShadowToast.getTextOfLatestToast());

        prefs().edit().putString("Balance", "900").apply();    // kept fresh from the stored balance
        // Six seconds is long enough for home to reread the stored balance at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("900", text(home, R.id.balance));

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", prefs().getString("quit", ""));
        assertTrue(home.isFinishing());
        prefs().edit().putString("Balance", "800").apply();    // a finished home polls and rotates no more
        int shown = pager.getCurrentItem();
        // Eleven one-second steps with an unchanged page, and a balance that stays 900, show the
        // finished home stops both its timers.
        for (int s = 0; s < 11; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown, pager.getCurrentItem());
        }
        assertEquals("900", text(home, R.id.balance));

        // Clicking a finished home's play still works: it stores the game id, its uppercased name
        // with FR, and the round's end time.
        shillong.findViewById(R.id.play).performClick();
        nextStarted(Play_Choice.class);
        assertEquals("1", prefs().getString("gameid", ""));
        assertEquals("SHILLONG TEER FR", prefs().getString("gamename", ""));
        assertEquals("15:30:00", prefs().getString("endt", ""));
    }

    @Test
    public void aGameWithOneRoundShowsItsOwnTimesAndState() throws Exception {
        JsonObject d = JsonParser.parseString(Files.readString(data.resolve("data.json"))).getAsJsonObject();
        // Removing position 3 leaves the second game with a first round only, so the row shows
        // that round's times and state in its second-column views.
        d.getAsJsonArray("games").remove(3);                     // Khanapara: a first round only, on holiday
        Files.writeString(data.resolve("data.json"), d.toString());
        View khanapara = row(startAs("1", "secret1", "player1", "9000000001"), 1);
        assertEquals("09:00 AM - 03:45 PM", text(khanapara, R.id.gametime2));
        assertEquals("TODAY HOLIDAY", text(khanapara, R.id.play2));
    }

    @Test
    public void sideMenuAndBottomBarOpenTheirScreens() {
        App_Home home = startAs("1", "secret1", "player1", "9000000001");
        // Pairs of clickable view and expected activity; the loop steps by 2 over them.
        Object[] items = {R.id.home, App_Home.class, R.id.buy, Coin_QR_Offline.class, R.id.top_ll3, Coin_QR_Offline.class,
                R.id.offers, Coin_Offers.class, R.id.profile, Auth_MyProfile.class, R.id.playh, Play_History.class,
                R.id.resulth, ResultHistory.class, R.id.refer, App_ReferEarn.class, R.id.withdrawpoints, Coin_Withdraw.class,
                R.id.how, App_How.class, R.id.rates, Play_GameRates.class};
        for (int i = 0; i < items.length; i += 2)
            assertEquals(((Class<?>) items[i + 1]).getName(), click(home, (int) items[i]).getComponent().getClassName());
        // winh stores passbook tab 2 and buyh tab 0, the same positions the passbook spinner uses.
        click(home, R.id.winh);
        assertEquals("2", prefs().getString("passbook", ""));
        assertEquals(App_Passbook.class.getName(), click(home, R.id.buyh).getComponent().getClassName());
        assertEquals("0", prefs().getString("passbook", ""));

        // The dial and message intents carry the numbers and text from the settings; the message
        // text holds the username and phone, URL-encoded.
        assertEquals("tel:9876500000", click(home, R.id.nav1).getDataString());
        assertEquals("tel:9876500001", click(home, R.id.cmplaint).getDataString());
        assertEquals("https://wa.me/919876500000?text=player1%0A9000000001%0A%0AHello%2C%20Admin", click(home, R.id.nav3).getDataString());
        assertTrue(click(home, R.id.support).getDataString().endsWith("I%20Need%20Your%20Help"));
        // Share goes through a chooser, so the text sits in the wrapped EXTRA_INTENT; the referral
        // code is the phone number, also copied.
        Intent share = click(home, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\u20B910* for Joining *ONLINE TEER* with my Refer code *9000000001*"));
        assertEquals("9000000001", clipboard());

        assertEquals(App_Splash.class.getName(), click(home, R.id.refresh).getComponent().getClassName());
        assertEquals("", prefs().getString("Splash_Cache", "x"));
        // Logout keeps only Phone and password, so the next sign-in screen can be filled from
        // them.
        assertEquals(App_Splash.class.getName(), click(home, R.id.logout).getComponent().getClassName());
        assertEquals(Set.of("Phone", "password"), prefs().getAll().keySet());
        assertEquals("secret1", prefs().getString("password", ""));
    }

    @Test
    public void lowBalanceDialogOncePerStartSundayAndDemoAccount() {
        // Account 2 starts at balance 0 with no deposit, which brings up the welcome-offer dialog.
        App_Home home = startAs("2", "secret2", "ravi", "9000000002");    // balance 0, no deposit yet
        Dialog low = ShadowDialog.getLatestDialog();
        assertTrue(low.isShowing());
        assertTrue(((TextView) low.findViewById(R.id.message)).getText().toString().contains("WELCOME OFFER"));
        low.findViewById(R.id.yes).performClick();
        nextStarted(Coin_QR_Offline.class);
        assertFalse(low.isShowing());
        open(click(home, R.id.home));
        // Coming back to home through the menu does not show the dialog again; only a new start-up
        // does.
        assertEquals(1, ShadowDialog.getShownDialogs().size());     // not again until the next start-up

        serverDay(20);                                               // a Sunday
        // Refresh restarts the splash, which now reads a Sunday from the server; the dialog shows
        // a second time.
        Robolectric.buildActivity(App_Splash.class, click(home, R.id.refresh)).setup();
        home = open(nextStarted(App_Home.class));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("SUNDAY HOLIDAY", text(row(home, 0), R.id.play));
        assertEquals("SUNDAY HOLIDAY", text(row(home, 1), R.id.play2));
        row(home, 0).findViewById(R.id.play).performClick();
        assertEquals("Bettings closed on Sunday, Please comeback tomorrow", ShadowToast.getTextOfLatestToast());

        serverDay(21);                                               // a demo account sees results only
        // A username beginning Demo_Account hides the toolbar, bottom bar, banners and side menu
        // and turns play into results only.
        home = startAs("2", "secret2", "Demo_Account_7", "9000000002");
        for (int id : new int[]{R.id.toolbar, R.id.bottombar, R.id.banners, R.id.sidemenu})
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        assertEquals("XX", text(row(home, 0), R.id.play));
        assertEquals("Result : 03:45 PM", text(row(home, 0), R.id.resulttime));
        row(home, 0).findViewById(R.id.play).performClick();
        // Clicking a demo row starts nothing, so next() is null.
        assertNull(next());
    }

    @Test
    public void referAndEarn() {
        App_ReferEarn refer = (App_ReferEarn) Robolectric.buildActivity(App_ReferEarn.class,
                click(startAs("1", "secret1", "player1", "9000000001"), R.id.refer)).setup().get();
        assertEquals("Refer your friends and get 5% of his first deposit amount.", text(refer, R.id.percent));
        assertEquals("9000000001", text(refer, R.id.mycode));
        assertEquals("0", text(refer, R.id.earned));
        refer.findViewById(R.id.copy).performClick();
        assertEquals("9000000001", clipboard());
        assertEquals("Referral Code Copied Succesfully", ShadowToast.getTextOfLatestToast());
        Intent invite = click(refer, R.id.invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("my Refer code *9000000001*"));
        assertEquals(App_Passbook.class.getName(), click(refer, R.id.myreferrals).getComponent().getClassName());
        // My referrals opens the passbook on tab 3, the referral list.
        assertEquals("3", prefs().getString("passbook", ""));
    }

    @Test
    public void howToPlayPrivacyAndGameRates() {
        App_Home home = startAs("1", "secret1", "player1", "9000000001");
        // The how-to screen shows instructions and two video rows; a row's play opens its video
        // link.
        App_How how = (App_How) Robolectric.buildActivity(App_How.class, click(home, R.id.how)).setup().get();
        assertEquals("Instructions", text(how, R.id.live));
        assertTrue(text(how, R.id.cntnt).startsWith("Pick a game, place single (jodi)"));
        ViewGroup videos = how.findViewById(R.id.ntcontainer);
        assertEquals(2, videos.getChildCount());
        assertEquals("How to deposit", text(videos.getChildAt(1), R.id.title));
        videos.getChildAt(1).findViewById(R.id.play).performClick();
        assertEquals("https://www.youtube.com/watch?v=teerdemo02",
                next().getDataString());

        // The privacy screen needs nothing from home, so it is built directly.
        App_Privacy privacy = Robolectric.buildActivity(App_Privacy.class).setup().get();
        assertEquals("Privacy Policy", text(privacy, R.id.live));
        assertTrue(text(privacy, R.id.cntnt).startsWith("Privacy Policy\nWe keep your phone number"));

        Play_GameRates rates = (Play_GameRates) Robolectric.buildActivity(Play_GameRates.class, click(home, R.id.rates)).setup().get();
        ViewGroup list = rates.findViewById(R.id.ntcontainer);
        // One row per game, four in all, and the loading view is hidden once they arrive.
        assertEquals(4, list.getChildCount());
        assertEquals("Khanapara Teer SR", text(list.getChildAt(3), R.id.cnt1));
        assertEquals("80", text(list.getChildAt(3), R.id.cnt2));
        assertEquals(View.GONE, rates.findViewById(R.id.loading).getVisibility());
        // Back from the rates screen returns to App_Home.
        rates.findViewById(R.id.back).performClick();
        nextStarted(App_Home.class);
    }
}
