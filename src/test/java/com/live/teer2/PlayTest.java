/*
 * Drives the betting and history screens under Robolectric against the test server. Each test
 * signs in through the splash with the first game's close moved past midnight and both clocks
 * pinned. Most tests begin with choice(), which stores the chosen game in preferences, then follow
 * a bid screen, check the Balance preference after each submit or delete, and reopen screens to
 * read the listed rows. Closing is tested by moving the app clock to 03:00 and expecting the
 * screen to leave; loss of network by stopping the server and expecting networkError to pass. The
 * account starts with 1000 points, as noBidPlaced asserts.
 */
package com.live.teer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

/** Game choice, single bids, house/ending bids, play history, result history. */
public class PlayTest extends AppTestBase {
    /** The server's day is fixed (Tue 07/01/2020 12:00); Shillong Teer FR closes at 01:00 AM, and the app's own
     *  clock reads 6 PM, so its countdown runs to that close past midnight. Signs in through the splash. */
    void signIn(String result) throws Exception {
        // Runs before the splash starts, so the countdown screens opened later read 18:00 as the
        // app's time of day.
        clockAt(18);
        Path f = data.resolve("data.json");
        JSONObject d = new JSONObject(Files.readString(f));
        // Rewrites the seeded data file before sign-in, so the splash loads a first game whose
        // close lies after midnight.
        d.getJSONArray("games").getJSONObject(0).put("close", "01:00:00");
        // An optional result row is added to the same file, so ResultHistory can show a day that
        // the seed data lacks.
        if (result != null) d.getJSONArray("results").put(new JSONObject(result));
        Files.writeString(f, d.toString());
        ZoneId z = ZoneId.systemDefault();
        // The server's clock is pinned to noon in the local zone; the bid rows later read "12:00
        // PM" for the same reason.
        server.clock(Clock.fixed(LocalDateTime.of(2020, 1, 7, 12, 0).atZone(z).toInstant(), z));
        signedInAs("1", "secret1");
        Robolectric.buildActivity(App_Splash.class).setup();
        // The splash is only built, not followed, so the Home screen is checked as started but
        // never created.
        nextStarted(App_Home.class);
    }

    /** Picks the game as App_Home's PLAY NOW does. */
    Play_Choice choice() throws Exception {
        signIn(null);
        // Reads the game list that the splash saved as JSON and takes the first entry, which is
        // the game whose close signIn moved.
        JSONObject g = new JSONArray(prefs().getString("gamesjson", "")).getJSONObject(0);
        // Copies that game's id, betting window and upper-cased names into the preference keys the
        // play screens read; commit() writes them synchronously, before the screen opens.
        prefs().edit().putString("gameid", g.getString("Lottery_Id")).putString("PlayStartTime", g.getString("BettingTimeF"))
                .putString("PlayEndTime", g.getString("BettingTimeT")).putString("gamename", g.getString("Lottery_Name").toUpperCase())
                .putString("endt", g.getString("endt").toUpperCase()).putString("startt", g.getString("startt").toUpperCase()).commit();
        return open(Play_Choice.class);
    }

    /** Opens a screen as the device shows it: resumed, its window focused. */
    static <T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c).setup().windowFocusChanged(true).get(); }

    /**
     * Waits until the list container holds exactly n rows, so a list filled after a server reply
     * is complete before it is read; a list that stays at another count makes the wait fail.
     */
    static LinearLayout rows(Activity a, int n) {
        LinearLayout l = a.findViewById(R.id.ntcontainer);
        waitFor(() -> l.getChildCount() == n);
        return l;
    }

    /**
     * Joins the three cells of a list row with "|". For example, a 20-point bid on 42 at the
     * pinned noon reads "12:00 PM|42|20".
     */
    static String row(View r) {
        return ((TextView) r.findViewById(R.id.cnt1)).getText() + "|" + ((TextView) r.findViewById(R.id.cnt2)).getText()
                + "|" + ((TextView) r.findViewById(R.id.cnt3)).getText();
    }

    /** Confirms the latest dialog, then waits for the refund and the way back to the game choice. */
    static void confirm(String balance) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed delete sends the screen back to the game choice, and the refunded balance is
        // checked only after that start.
        nextStarted(Play_Choice.class);
        assertEquals(balance, prefs().getString("Balance", ""));
    }

    /**
     * Checks that a refused submit reached no server call: nothing was started and the balance is
     * still the opening 1000.
     */
    static void noBidPlaced() {
        long end = System.currentTimeMillis() + 1000;
        // The extra second of real time lets any wrongly sent call finish before the two asserts
        // run.
        waitFor(() -> System.currentTimeMillis() > end);      // time for a wrong call to be answered
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1000", prefs().getString("Balance", ""));
    }

    @Test
    public void choiceShowsTimeLeftAndOpensBothBidScreens() throws Exception {
        Play_Choice c = choice();
        assertEquals("SHILLONG TEER FR", text(c, R.id.title));
        assertEquals("Closing Time : 01:00 AM", text(c, R.id.closes));
        countsToOneAm(c);
        c.findViewById(R.id.play1).performClick();
        nextStarted(Play_Single.class);
        c.findViewById(R.id.play2).performClick();
        nextStarted(Play_Harup.class);

        // An end time of noon with a midnight end lies before the app's 18:00, so Play_Choice must
        // treat the game as closed.
        prefs().edit().putString("PlayEndTime", "12:00 PM").putString("endt", "00:00:00").commit();
        open(Play_Choice.class);
        nextStarted(App_Home.class);       // closed: back home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));     // and its countdown stops
        // Idling two seconds and finding no second start shows that the screen leaves only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clockAt(10);                       // opened at 09:00 this morning, so the 01:00 AM close is tonight's: open
        prefs().edit().putString("PlayEndTime", "01:00 AM").putString("endt", "01:00:00").commit();
        // Restoring the 01:00 close at 10:00 must count down again, across midnight.
        countsToOneAm(open(Play_Choice.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clockAt(3);                        // past midnight and the 01:00 AM close: closed
        open(Play_Choice.class);
        nextStarted(App_Home.class);
    }

    /** An AM closing counts across midnight: the rest of today plus one hour. */
    static void countsToOneAm(Activity c) {
        waitFor(() -> text(c, R.id.closes).startsWith("Time Left"));
        // Cuts off the 12-character "Time Left : " prefix and splits the rest into hours, minutes
        // and seconds.
        String[] hms = text(c, R.id.closes).substring(12).split(":");
        int shown = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        // Adds the zone offset to the epoch milliseconds before taking seconds modulo a day,
        // giving seconds since local midnight, which is the value clockAt set.
        long ms = System.currentTimeMillis(), now = (ms + TimeZone.getDefault().getOffset(ms)) / 1000 % 86400;   // the app's clock
        // The expected wait is the rest of today plus one hour. At 18:00, now is 64800, so the
        // expected value is 86399 - 64800 + 3600 = 25199, or 06:59:59. floorMod wraps a shown
        // value that is a few seconds behind, say 25197, to 86398.
        long off = Math.floorMod(shown - (86399 - now + 3600), 86400);
        // Allows a drift of up to five seconds either way, because the countdown ticks while the
        // test waits.
        assertTrue(text(c, R.id.closes), off < 5 || off > 86395);
    }

    @Test
    public void singleBidsArePlacedListedAndDeleted() throws Exception {
        choice().findViewById(R.id.play1).performClick();
        Play_Single s = follow(Play_Single.class);
        // Fields are indexed by the number they bid on, so index 7 is listed as "07".
        s.amountFields[7].setText("10");
        s.amountFields[42].setText("20");
        waitFor(() -> text(s, R.id.total).equals("30"));
        s.findViewById(R.id.submit).performClick();
        nextStarted(Play_Choice.class);
        // Two bids of 10 and 20 leave 1000 - 30 = 970.
        assertEquals("970", prefs().getString("Balance", ""));

        Play_Single s2 = open(Play_Single.class);
        LinearLayout l = rows(s2, 2);
        // The newest bid is listed first, so 42 comes before 07.
        assertEquals("12:00 PM|42|20", row(l.getChildAt(0)));
        assertEquals("12:00 PM|07|10", row(l.getChildAt(1)));
        l.getChildAt(1).findViewById(R.id.l3).performClick();
        // Deleting the 10-point bid on 07 refunds it: 970 + 10 = 980.
        confirm("980");

        Play_Single s3 = open(Play_Single.class);
        rows(s3, 1).getChildAt(0).findViewById(R.id.chk).performClick();      // the row, all, then none: none queued
        s3.findViewById(R.id.chk).performClick();
        s3.findViewById(R.id.chk).performClick();
        assertTrue(s3.to_delete.isEmpty());
        s3.findViewById(R.id.chk).performClick();      // select all
        waitFor(() -> s3.findViewById(R.id.delete_all).getVisibility() == View.VISIBLE);
        s3.findViewById(R.id.delete_all).performClick();
        // Deleting all refunds the remaining 20: 980 + 20 = 1000.
        confirm("1000");

        clockAt(3);                          // past midnight and the 01:00 AM close: closed
        Play_Single s4 = open(Play_Single.class);
        // The screen finishes by itself once its close has passed.
        waitFor(s4::isFinishing);
        s4.amountFields[3].setText("5");                // and its timer stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The total stays "0" because the field typed after closing no longer updates it.
        assertEquals("0", text(s4, R.id.total));
    }

    @Test
    public void singleBidsKeepTheMinimumAndTheBalance() throws Exception {
        choice().findViewById(R.id.play1).performClick();
        Play_Single s = follow(Play_Single.class);
        s.findViewById(R.id.submit).performClick();
        assertEquals("No Numbers are Selected", ShadowToast.getTextOfLatestToast());
        s.amountFields[20].setText("50");
        s.amountFields[5].setText("4");
        s.findViewById(R.id.submit).performClick();
        // The toast names the number at fault, here index 5 as "05", while the 50 at index 20
        // passes.
        assertEquals("Minimum Bid Amount Should be 5 at 05", ShadowToast.getTextOfLatestToast());
        // 951 + 50 = 1001 is more than the balance of 1000, which raises the dialog rather than a
        // toast.
        s.amountFields[5].setText("951");
        s.findViewById(R.id.submit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Insufficient Points", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        noBidPlaced();
        // 21 bids of 5 total only 105, within the balance, so this refusal comes from the count
        // alone.
        for (int i = 0; i < 21; i++) s.amountFields[i].setText("5");      // 21 numbers at once are refused; submit stays usable
        s.findViewById(R.id.submit).performClick();
        assertEquals("Please dont fill excess numbers at once, Please do it one by one", ShadowToast.getTextOfLatestToast());
        assertTrue(s.findViewById(R.id.submit).isEnabled());

        server.stop();                       // no network: a word, no endless retries, and submit works again
        Play_Single s2 = open(Play_Single.class);
        // Opening the screen with the server down must itself report the error once.
        networkError();
        s2.amountFields[7].setText("10");
        s2.findViewById(R.id.submit).performClick();
        // After the failed submit, networkError waits until the submit button is enabled again.
        networkError(s2.findViewById(R.id.submit)::isEnabled);
    }

    @Test
    public void houseAndEndingBidsArePlacedListedAndDeleted() throws Exception {
        choice().findViewById(R.id.play2).performClick();
        Play_Harup h = follow(Play_Harup.class);
        // A house box covers the ten numbers with that tens digit, and an end box covers the ten
        // with that last digit. 5 on house 3 is 50, and 6 on end 7 is 60, so the total reads 110.
        h.housing[3].setText("5");
        h.ending[7].setText("6");
        waitFor(() -> text(h, R.id.total2).equals("110"));
        String preview = text(h, R.id.selectn);
        assertTrue(preview, preview.contains("3 Housing : (Subtotal - ₹50)\n30-₹5, 31-₹5,")
                && preview.contains("7 Ending : (Subtotal - ₹60)\n07-₹6, 17-₹6,") && preview.contains("97-₹6"));
        h.findViewById(R.id.submit2).performClick();
        nextStarted(Play_Choice.class);
        // 1000 - 110 = 890.
        assertEquals("890", prefs().getString("Balance", ""));

        Play_Harup h2 = open(Play_Harup.class);
        LinearLayout l = rows(h2, 2);       // one row per digit, summed
        assertEquals("12:00 PM|3  House|50", row(l.getChildAt(0)));
        assertEquals("12:00 PM|7  End|60", row(l.getChildAt(1)));
        l.getChildAt(0).findViewById(R.id.l3).performClick();
        // Deleting the 50-point house row refunds it: 890 + 50 = 940.
        confirm("940");
        // Only the end row is left after the delete.
        rows(open(Play_Harup.class), 1);

        clockAt(3);                          // past midnight and the 01:00 AM close: closed
        Play_Harup h4 = open(Play_Harup.class);
        waitFor(h4::isFinishing);
        h4.housing[3].setText("5");          // and its timer stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This screen formats an unchanged total as "00", not "0".
        assertEquals("00", text(h4, R.id.total2));
    }

    @Test
    public void houseAndEndingBidsKeepTheBoxLimitsMinimumAndBalance() throws Exception {
        choice().findViewById(R.id.play2).performClick();
        Play_Harup h = follow(Play_Harup.class);
        // The fourth house box is one over the limit, so noBidPlaced must find no call made.
        for (int i = 0; i < 4; i++) h.housing[i].setText("5");      // the settings allow 3 boxes
        h.findViewById(R.id.submit2).performClick();
        noBidPlaced();
        h.housing[3].setText("");
        for (int i = 0; i < 4; i++) h.ending[i].setText("5");
        h.findViewById(R.id.submit2).performClick();
        noBidPlaced();
        h.ending[3].setText("");
        // 4 is under the minimum of 5; as in the single screen, the toast names the number at
        // fault.
        h.ending[2].setText("4");
        h.findViewById(R.id.submit2).performClick();
        assertEquals("Minimum Bid Amount Should be 5 at 12", ShadowToast.getTextOfLatestToast());
        h.ending[2].setText("75");          // (5 x 3 + 5 + 6 + 75) x 10 = 1010 > 1000
        h.ending[1].setText("6");
        h.findViewById(R.id.submit2).performClick();
        assertEquals("Insufficient Points", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        noBidPlaced();
        h.ending[2].setText("");             // 5 boxes, 50 numbers at once are refused; submit stays usable
        h.findViewById(R.id.submit2).performClick();
        assertEquals("Please dont fill excess numbers at once, Please do it one by one", ShadowToast.getTextOfLatestToast());
        assertTrue(h.findViewById(R.id.submit2).isEnabled());

        server.stop();                       // no network: a word, no endless retries, and submit works again
        Play_Harup h2 = open(Play_Harup.class);
        networkError();
        h2.housing[0].setText("5");
        h2.findViewById(R.id.submit2).performClick();
        networkError(h2.findViewById(R.id.submit2)::isEnabled);
    }

    /**
     * Setting the text is enough to trigger the reload, as the play history test relies on.
     */
    static void date(Activity a, int id, String d) { ((EditText) a.findViewById(id)).setText(d); }

    /**
     * Passing false to setSelection selects the game without animation.
     */
    static void pick(Activity a, int position) { ((Spinner) a.findViewById(R.id.filter)).setSelection(position, false); }

    @Test
    public void playHistorySumsTheDaysBidsOfTheChosenGame() throws Exception {
        signIn(null);
        // Game 1 single bids: 10 + 20 + 30 + 5 = 65.
        call("makeBidNew.php?a=1&b=1&e=07 42 71 45&f=10 20 30 5&a_p=secret1");
        // Game 1 house and end bids: 5 + 5 + 6 = 16.
        call("makeBidNew2.php?a=1&b=1&d=House House End&e=30 31 07&f=5 5 6&a_p=secret1");
        // This bid on game 2 must stay out of game 1's totals.
        call("makeBidNew.php?a=1&b=2&e=45&f=9&a_p=secret1");
        Play_History p = open(Play_History.class);
        date(p, R.id.from, "07/01/2020");   // the day of the bids: reloads
        date(p, R.id.from, "07/01/2020");   // again before the answer: counted once
        long end = System.currentTimeMillis() + 1000;
        // Waiting a full second past the second date change catches a doubled reload, which would
        // show 162 instead of 65 + 16 = 81.
        waitFor(() -> System.currentTimeMillis() > end && text(p, R.id.tp).equals("81"));
        assertEquals("65 16", text(p, R.id.tj) + " " + text(p, R.id.th));
        String[] cells = {"10", "20", "30", "5", "0"};
        int[] at = {7, 42, 71, 45, 44};
        // Each jodi cell holds its number's sum; 44 had no bid and shows 0.
        for (int i = 0; i < 5; i++) assertEquals(cells[i], p.jodicnts[at[i]].getText().toString());
        // Digit totals are grouped by tens digit: index 4 is 42 + 45 = 20 + 5 = 25, index 0 is
        // 07's 10, and index 7 is 71's 30.
        assertEquals("10 0 25 0 30", p.digitTotalViews[0].getText() + " " + p.digitTotalViews[1].getText() + " "
                + p.digitTotalViews[4].getText() + " " + p.digitTotalViews[6].getText() + " " + p.digitTotalViews[7].getText());
        // Index 10 holds the column sum. Houses 30 and 31 give digit 3 10 and a total of 10; the
        // end bid on 07 gives digit 7 6 and a total of 6.
        assertEquals("10 10 0 6 6 0", p.harup_a_cnts[3].getText() + " " + p.harup_a_cnts[10].getText() + " "
                + p.harup_a_cnts[7].getText() + " " + p.harup_b_cnts[7].getText() + " " + p.harup_b_cnts[10].getText()
                + " " + p.harup_b_cnts[3].getText());
        pick(p, 1);                          // SHILLONG TEER SR
        waitFor(() -> text(p, R.id.tp).equals("9"));
        // The other game shows only its own 9 on 45, so game 1's 07 reads 0.
        assertEquals("9 9 0", p.jodicnts[45].getText() + " " + p.digitTotalViews[4].getText() + " " + p.jodicnts[7].getText());
        server.stop();                       // no network: a word, no endless retries
        date(p, R.id.from, "08/01/2020");
        networkError();
    }

    @Test
    public void resultHistoryShowsADayPerRowWithFrAndSr() throws Exception {
        // Adds an FR result with no SR result on the same day; the empty SR cell must read "XX".
        signIn("{game_id:1,date:'2026-12-18',value:'88'}");     // no SR result that day
        ResultHistory r = open(ResultHistory.class);
        rows(r, 3);                          // SHILLONG TEER, no dates: every day
        date(r, R.id.from, "17/12/2026");
        date(r, R.id.to, "18/12/2026");
        r.findViewById(R.id.search).performClick();
        LinearLayout l = rows(r, 2);
        // Rows run newest day first, with the FR and SR values in order.
        assertEquals("18/12/2026|88|XX", row(l.getChildAt(0)));
        assertEquals("17/12/2026|42|15", row(l.getChildAt(1)));
        pick(r, 1);                          // KHANAPARA TEER
        // Switching the game reloads the list into the same container, so the old reference l is
        // waited on again.
        waitFor(() -> l.getChildCount() > 0);
        assertEquals("17/12/2026|76|33", row(l.getChildAt(0)));
        assertEquals(1, l.getChildCount());
        date(r, R.id.from, "19/12/2026");
        date(r, R.id.to, "20/12/2026");
        r.findViewById(R.id.search).performClick();
        // An empty range leaves no rows and puts a message in the loading view.
        waitFor(() -> text(r, R.id.loading).equals("No Results Found"));
        assertEquals(0, l.getChildCount());
        server.stop();                       // no network: a word, no endless retries, no "Loading Results" left
        r.findViewById(R.id.search).performClick();
        // networkError waits until the loading text is cleared, so no "Loading Results" stays
        // behind.
        networkError(() -> text(r, R.id.loading).isEmpty());
    }
}
