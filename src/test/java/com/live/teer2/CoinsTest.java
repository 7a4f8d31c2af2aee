/*
 * Drives the coin screens (passbook histories, offers, offline deposit, withdraw, profile and
 * notifications) against the stub server. Each test signs in through start(), which runs the real
 * splash and waits for App_Home so the start-up answer is in the preferences, then opens a screen
 * directly. Tests seed the server with call() or by appending to data.json, and check views,
 * stored preferences, toasts and the pushes the stub records. Many tests end by stopping the
 * server, to see the network-error toast and that the action button is enabled again.
 */
package com.live.teer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;

public class CoinsTest extends AppTestBase {
    /**
     * The property has to be set before any activity is built, because the passbook tests switch
     * lists through setSelection and expect the rows of the newly selected list.
     */
    @Before
    public void realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); } // one selection event, as on a device

    @After
    public void restore() {
        // Clearing the property keeps it from reaching other test classes that run in the same JVM
        // and expect the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in player1 and runs the start-up, which stores the settings. */
    static void start() { start("secret1"); }

    /**
     * The password is stored before the splash runs because the start-up request is made with it,
     * so start(stored) also proves which password the app kept.
     */
    static void start(String password) {
        signedInAs("1", password);
        Robolectric.buildActivity(App_Splash.class).setup();
        // Waiting for App_Home means the start-up request has answered, so its settings, such as
        // balance and request counts, are stored before a test opens a screen.
        nextStarted(App_Home.class);
    }

    /**
     * Screens are built without their usual starting intent, so whatever they read must already be
     * in the preferences or come from the server.
     */
    static <T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }

    /** Clicks a view and returns the toast that follows. */
    static String click(View v) {
        v.performClick();
        // Idling runs the work the click posts, so a toast it shows synchronously is latest; if
        // the click shows none, an earlier toast is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String click(Activity a, int id) { return click(a.findViewById(id)); }

    static List<Notification> notes() {
        Context c = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }


    /** The server's clock stopped on a Wednesday morning: games open, one day for the daily limit. */
    void serverOnWednesday() { server.clock(Clock.fixed(Instant.parse("2027-01-06T10:00:00Z"), ZoneOffset.UTC)); }

    /**
     * getJSONArray throws when the key is missing, so only arrays already in the stub's data.json
     * can be extended.
     */
    void addToData(String key, Object value) throws Exception {
        Path f = data.resolve("data.json");
        JSONObject d = new JSONObject(Files.readString(f));
        d.getJSONArray(key).put(value);
        Files.writeString(f, d.toString());
    }

    /** Gives player1 a password with a character that is special in a query, on the server and in the app. */
    void ampersandPassword() throws Exception {
        // %26 makes the server store s&cret1; a_p carries the current password, which the server
        // checks before the change.
        assertEquals("true", call("updateBank.php?a=1&ab=Demo Player&bb=player1&b=9000000001&h=s%26cret1&a_p=secret1").getString("status"));
        // The app keeps the raw s&cret1, so each request it builds afterwards must encode the &
        // itself or the server would see a different password.
        prefs().edit().putString("password", "s&cret1").apply();
    }

    static ViewGroup rows(Activity a, int n) {
        ViewGroup rows = a.findViewById(R.id.ntcontainer);
        // Rows arrive from the network on the main looper; the count must equal n exactly, so a
        // list that grows past n times out.
        waitFor(() -> rows.getChildCount() == n);
        return rows;
    }

    static int colour(View row) {
        Spanned s = (Spanned) ((TextView) row.findViewById(R.id.cnt3)).getText();
        // The status cell must be a Spanned carrying a foreground span, otherwise the cast or the
        // [0] index fails.
        return s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void passbookOpensOnTheStoredTab() {
        start();
        // The stored value picks the spinner position: 3 opens the referral list, whose middle
        // column header becomes Username.
        prefs().edit().putString("passbook", "3").apply();
        App_Passbook a = open(App_Passbook.class);
        View row = rows(a, 1).getChildAt(0);
        assertEquals("Referral History", ((Spinner) a.findViewById(R.id.filter)).getSelectedItem());
        assertEquals("Username", text(a, R.id.cnt2));
        assertEquals("ravi", text(row, R.id.cnt2));
        assertEquals("0", text(row, R.id.cnt3));
        server.stop();
        ((Spinner) a.findViewById(R.id.filter)).setSelection(0);
        networkError();
        assertEquals("Network Error, Please Try Again", text(a, R.id.loading));
    }

    @Test
    public void historiesShowTheirFieldsAndStatusColours() throws Exception {
        // The fixed server clock gives the rows a known time, which is why the first row reads
        // 10:00:00.
        serverOnWednesday();
        start();
        // The result appended below uses the same value, 27, as this bid of 10 in game 1, which is
        // what puts one row in the winnings list.
        call("makeBidNew.php?a=1&b=1&e=27&f=10&a_p=secret1");
        // Three deposits of 100: T1 is then approved and T2 rejected, while T3 stays open, so with
        // the newest first the rows read Pending (T3), Rejected (T2), Success (T1).
        for (String t : new String[] {"T1", "T2", "T3"}) call("addPointsM.php?a=1&b=100&c=1&d=" + t + "&a_p=secret1");
        addToData("approved_deposits", "T1");
        addToData("rejected_deposits", "T2");
        addToData("results", new JSONObject("{game_id:'1',date:'2027-01-06',value:'27'}"));

        App_Passbook a = open(App_Passbook.class);
        ViewGroup rows = rows(a, 3);
        assertEquals("Status", text(a, R.id.cnt3));
        assertEquals("2027-01-06\n10:00:00", text(rows.getChildAt(0), R.id.cnt1));
        assertEquals("100\nUser", text(rows.getChildAt(0), R.id.cnt2));
        String[] status = {"Pending", "Rejected", "Success"};
        // One colour per status, in the same row order, compared as ARGB ints with the first span
        // of each status cell.
        int[] colour = {0xff0000ff, 0xffff1100, 0xff008000};
        for (int i = 0; i < 3; i++) {
            assertEquals(status[i], text(rows.getChildAt(i), R.id.cnt3));
            assertEquals(colour[i], colour(rows.getChildAt(i)));
        }

        Spinner filter = a.findViewById(R.id.filter);
        // Position 1 lists bids, so the third column header changes to Amount and shows the bid's
        // 10.
        filter.setSelection(1);
        View bid = rows(a, 1).getChildAt(0);
        assertEquals("Amount", text(a, R.id.cnt3));
        assertEquals("Shillong Teer FR", text(bid, R.id.cnt2));
        assertEquals("10", text(bid, R.id.cnt3));

        // Position 2 lists winnings: the single winning bid of 10 shows 800.
        filter.setSelection(2);
        View win = rows(a, 1).getChildAt(0);
        assertEquals("Winnings", text(a, R.id.cnt3));
        assertEquals("800", text(win, R.id.cnt3));
    }

    @Test
    public void deletingABidSendsThePasswordAndSaysWhenTheNetworkFails() throws Exception {
        serverOnWednesday();
        start();
        ampersandPassword();
        // The bid has to be made with the encoded new password, because the password was changed
        // on the server just above.
        call("makeBidNew.php?a=1&b=1&e=27&f=10&a_p=s%26cret1");      // bid 3
        // The local balance is set to 990 (1000 less the bid of 10); the wait passes only when the
        // deletion, sent with the & password, comes back and its refunded 1000 is written to the
        // preferences.
        prefs().edit().putString("Balance", "990").apply();
        // Coin_Offers serves only as an App_Helper host for Volley_DELETEBID.
        App_Helper a = open(Coin_Offers.class);
        a.Volley_DELETEBID("3");
        waitFor(() -> prefs().getString("Balance", "").equals("1000"));
        server.stop();
        // Deleting the same bid again with the server stopped must end in the network-error toast
        // instead of a silent failure.
        a.Volley_DELETEBID("3");
        networkError();
    }

    @Test
    public void offersShowTheBonusAndBuyOpensTheDeposit() {
        start();
        Coin_Offers a = open(Coin_Offers.class);
        // The second offer row: a 15% bonus on 1000 is 150, which gives 1150.
        View row = rows(a, 2).getChildAt(1);
        assertEquals("1000", text(row, R.id.cnt2));
        assertEquals("1150 (+15%)", text(row, R.id.cnt3));
        assertEquals("BUY @ 1000", text(row, R.id.buy));
        click(row.findViewById(R.id.buy));
        // Buying stores both the amount and the coins to receive, and the deposit screen then
        // opens.
        assertEquals("1000", prefs().getString("buy_amt", ""));
        assertEquals("1150", prefs().getString("buy_get", ""));
        nextStarted(Coin_QR_Offline.class);
    }

    @Test
    public void depositRequestGoesThroughAndShowsPending() throws Exception {
        start();
        Coin_QR_Offline a = open(Coin_QR_Offline.class);
        assertTrue(text(a, R.id.cntnt).startsWith("Pay to one of the UPI IDs"));
        assertEquals("onlineteer2@upi", text(a, R.id.copyupi2));
        // The toast text keeps the app's own spelling; the clipboard is checked next to prove the
        // copy happened.
        assertEquals("Copied Succesfully", click(a, R.id.copyupi2b));
        assertEquals("onlineteer2@upi", clipboard());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(text(d.getWindow().getDecorView(), R.id.min).endsWith("(Min : 100)"));
        // Under Robolectric no payment app answers the dialog's button, so the app's not-found
        // toast is what follows.
        assertEquals("App not found / registered", click(d.findViewById(R.id.upiapp2)));

        ImageView qr = a.findViewById(R.id.qr);
        waitFor(() -> qr.getDrawable() != null);
        assertEquals(2, qr.getDrawable().getIntrinsicWidth() / qr.getDrawable().getIntrinsicHeight()); // QR.jpg is 8x4
        // Downloading first requests storage permission, and a download of the QR asset from the
        // stub's base is still enqueued.
        click(a, R.id.downloadqr);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(server.base() + "TEER_ASSETS/QR.jpg", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // The first offer row's buy fills 500 into the amount field of the same screen.
        click(rows(a, 2).getChildAt(0).findViewById(R.id.buy));
        assertEquals("500", text(a, R.id.col2));
        type(a, R.id.col3, "UTR 42");
        // The password changes after the form is filled, so the request must carry the encoded new
        // value.
        ampersandPassword();
        click(a, R.id.request);
        // A successful request returns to App_Home, sends one push to the stub and posts one local
        // notification.
        nextStarted(App_Home.class);
        waitFor(() -> server.pushes().size() == 1);
        assertTrue(server.pushes().get(0).contains("New Deposit Request [NT2]"));
        waitFor(() -> notes().size() == 1);
        assertEquals("Deposit Request Taken", shadowOf(notes().get(0)).getContentTitle().toString());

        App_Passbook p = open(App_Passbook.class);
        View row = rows(p, 1).getChildAt(0);
        // The new deposit shows up in the passbook as 500 from the user, still pending.
        assertEquals("500\nUser", text(row, R.id.cnt2));
        assertEquals("Pending", text(row, R.id.cnt3));
    }

    @Test
    public void depositRefusesBadAmountsAndTransactionIds() {
        start();
        Coin_QR_Offline a = open(Coin_QR_Offline.class);
        // The app checks in order: an empty amount, then zero, then a missing transaction id; 50
        // passes all three, so only the server turns it down.
        assertEquals("Invalid Amount", click(a, R.id.request));
        type(a, R.id.col2, "0");
        assertEquals("Invalid Amount", click(a, R.id.request));
        type(a, R.id.col2, "50");
        assertEquals("Invalid Transaction ID", click(a, R.id.request));
        type(a, R.id.col3, "UTR 1");
        click(a, R.id.request);
        waitFor(() -> "Minimum Deposit Amount : 100".equals(ShadowToast.getTextOfLatestToast()));  // the server's word
        // A request the server refuses sends no push.
        assertTrue(server.pushes().isEmpty());
        server.stop();
        // 100 clears the server's minimum, so with the server stopped, only the network can fail
        // here.
        type(a, R.id.col2, "100");
        click(a, R.id.request);
        networkError();
        // After a failure the request button is enabled again so the user can retry.
        assertTrue(a.findViewById(R.id.request).isEnabled());
    }

    @Test
    public void withdrawShowsTheFeeAndLowersTheBalance() throws Exception {
        // Monday noon lies inside the 9 AM to 9 PM window and is not a Sunday.
        clockAt(Calendar.MONDAY, 12);
        start();
        Coin_Withdraw a = open(Coin_Withdraw.class);
        assertEquals("Available Coins : 1000", text(a, R.id.balance));
        assertEquals("Used Daily Requests : 0/2", text(a, R.id.limit));
        assertEquals("Withdraw Time : 9:00 AM - 9:00 PM", text(a, R.id.timings));
        type(a, R.id.col1, "400");
        // 400 at a 5% rate: fee 20, credited 380.
        assertEquals("₹380 will be credited to your bank, ₹20 processing fees @ 5% Rate)", text(a, R.id.charge));
        ampersandPassword();
        click(a, R.id.withdraw);
        // A withdrawal goes to the profile screen, and both the local and the server balance drop
        // from 1000 to 600.
        nextStarted(Auth_MyProfile.class);
        assertEquals("600", prefs().getString("Balance", ""));
        assertEquals("600", call("NewCompany.php?a=1&b=s%26cret1").getString("balance"));
        waitFor(() -> server.pushes().size() == 1);
        assertTrue(server.pushes().get(0).contains("New Withdraw Request [NT2]"));
        server.stop();
        // A new screen is opened so the button starts enabled; 200 passes the app's checks, so
        // only the network can fail.
        a = open(Coin_Withdraw.class);
        type(a, R.id.col1, "200");
        click(a, R.id.withdraw);
        networkError();
        assertTrue(a.findViewById(R.id.withdraw).isEnabled());
    }

    @Test
    public void withdrawAmountAndDailyLimitRules() throws Exception {
        // The server clock keeps its daily count on one day, while the app's clock, Monday noon,
        // keeps withdrawals open.
        serverOnWednesday();
        clockAt(Calendar.MONDAY, 12);
        start();
        Coin_Withdraw a = open(Coin_Withdraw.class);
        // These four are caught by the app before any request, in that order: empty or zero, below
        // the 200 minimum, above the 1000 balance.
        String[][] cases = {{"", "Invalid Amount"}, {"0", "Invalid Amount"}, {"199", "Minimum Withdrawal Amount : 200"},
                {"1001", "Insufficient Balance, Available : 1000"}};
        for (String[] c : cases) {
            type(a, R.id.col1, c[0]);
            assertEquals(c[1], click(a, R.id.withdraw));
        }
        // Two withdrawals made directly on the server use up its daily limit of 2, while the app's
        // stored count is still 0.
        for (int i = 0; i < 2; i++) call("withdrawPoints.php?a=1&b=200&c=1&d=190&a_p=secret1");
        type(a, R.id.col1, "200");
        click(a, R.id.withdraw);      // the app's count (0) lets it through: the server's limit refuses it
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Daily Withdraw Limit"));

        // A stored count of 2 makes the app refuse locally on the next screen, and the server sees
        // no request from it.
        prefs().edit().putString("with_Req", "2").apply();
        a = open(Coin_Withdraw.class);
        assertEquals("Used Daily Requests : 2/2", text(a, R.id.limit));
        type(a, R.id.col1, "200");
        assertEquals("Daily Withdraw Limit Reached, Please Request Tomorrow", click(a, R.id.withdraw));
        // Neither refusal, by the server or by the app, sends a push.
        assertTrue(server.pushes().isEmpty());
    }

    @Test
    public void withdrawIsClosedOutsideItsHoursAndOnSunday() {
        start();
        // Monday 22:00 is after the window closes; Sunday noon is inside the hours but on the
        // closed day.
        int[][] at = {{Calendar.MONDAY, 22}, {Calendar.SUNDAY, 12}};
        // Each case has a button label, checked right after typing, and a different toast on
        // click.
        String[][] says = {{"Withdraw Time : 9:00 AM - 9:00 PM", "Withdraw Time : 9:00 AM - 9:00 PM"},
                {"Sunday Withdrawal Off", "Withdrawals Are Off On Sunday"}};
        for (int i = 0; i < 2; i++) {
            clockAt(at[i][0], at[i][1]);
            Coin_Withdraw a = open(Coin_Withdraw.class);
            type(a, R.id.col1, "200");
            assertEquals(says[i][0], text(a, R.id.withdraw));
            assertEquals(says[i][1], click(a, R.id.withdraw));
        }
        // The unchanged 1000 shows that neither click withdrew anything.
        assertEquals("1000", prefs().getString("Balance", ""));
    }

    @Test
    public void profileSavesItsFieldsAndTheNextStartShowsThem() throws Exception {
        start();
        // These keys stand in for a login answer; the profile fills its username and password
        // fields from the preferences.
        prefs().edit().putString("Name", "Demo Player").putString("Username", "player1").putString("Phone", "9000000001").apply();
        Auth_MyProfile a = open(Auth_MyProfile.class);
        assertEquals("player1", text(a, R.id.col1));
        assertEquals("secret1", text(a, R.id.col3));
        type(a, R.id.col0, "Demo Two");
        // Saving the first section sends the name to the server, and a later server login returns
        // the new one.
        click(a, R.id.submit1);
        nextStarted(App_Home.class);
        assertEquals("Demo Two", call("Login.php?a=9000000001&b=secret1").getString("Name"));

        a = open(Auth_MyProfile.class);
        String[] bank = {"12345678", "Demo Two", "Punjab & Sind Bank", "PSIB0001", "demo@upi", "9000000002"};
        int[] ids = {R.id.col4, R.id.col5, R.id.col6, R.id.col7, R.id.col8, R.id.col9};
        for (int i = 0; i < 6; i++) type(a, ids[i], bank[i]);
        // The password field is sent along with the bank details, so this save also changes the
        // server password.
        type(a, R.id.col3, "secret11");
        click(a, R.id.submit2);
        nextStarted(App_Home.class);
        assertEquals("Details Confirmed Succesfully", ShadowToast.getTextOfLatestToast());
        // The new password logs in and the old one is refused.
        assertEquals("true", call("Login.php?a=9000000001&b=secret11").getString("status"));
        assertEquals("Invalid Password", call("Login.php?a=9000000001&b=secret1").getString("status"));
        String stored = prefs().getString("password", "");
        // commit() rather than apply() so the clear is written before start() stores the new
        // account.
        prefs().edit().clear().commit();
        start(stored);                                                 // the app's own stored password
        a = open(Auth_MyProfile.class);
        // All six bank fields come back after a fresh start-up, so they were saved on the server,
        // not only on screen.
        for (int i = 0; i < 6; i++) assertEquals(bank[i], text(a, ids[i]));

        server.stop();
        click(a, R.id.submit1);
        networkError();
    }

    @Test
    public void notificationOpensTheSplashAndPushReachesTheService() throws Exception {
        App_Helper a = open(Coin_Offers.class);
        // The HTML in the title is dropped in the shown notification: "Result <b>42</b>" shows as
        // "Result 42".
        App_Helper.Send_Notification(a, "Result <b>42</b>", "Shillong FR", null);
        waitFor(() -> notes().size() == 1);
        Notification n = notes().get(0);
        assertEquals("my_channel", n.getChannelId());
        assertEquals("Result 42", shadowOf(n).getContentTitle().toString());
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // The last saved intent of the content intent is the one that opens, so tapping goes
        // through the splash start-up.
        assertEquals(App_Splash.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // The stub records the push body: the target goes out as message.token and the text as
        // notification.body.
        a.Send_Push_Notification("/topics/X", "Hi", "There", "");
        waitFor(() -> server.pushes().size() == 1);
        JSONObject m = new JSONObject(server.pushes().get(0)).getJSONObject("message");
        assertEquals("/topics/X", m.getString("token"));
        assertEquals("There", m.getJSONObject("notification").getString("body"));
    }
}
