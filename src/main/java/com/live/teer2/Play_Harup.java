/*
 * Lets the user bet on a whole house digit or ending digit of a two-digit number, where each
 * filled box stands for ten numbers at the same amount. getdata reads the twenty boxes into a
 * semicolon list, checks the per-side box limits and renders a preview. The submit handler
 * validates that list, expands it into aligned number, amount and subtype strings and hands them
 * to PlaceBid, which sends one GET request. Volley_MYBIDS fetches the user's bids for this game
 * and groups them back into the twenty slots, each with a delete action. A one-second timer
 * refreshes the coin balance, the preview and the closing countdown.
 */
package com.live.teer2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Play_Harup extends App_Helper {
    /**
     * Set to 1 the first time the countdown reaches zero, so goback runs once although the timer
     * keeps ticking.
     */
    int close = 0;
    TextView total2, selection;
    /**
     * Input boxes for digits 0 to 9, index equal to the digit; a house box covers numbers starting
     * with its digit, an ending box numbers ending with it.
     */
    EditText[] housing = new EditText[10];
    EditText[] ending = new EditText[10];


    // Indexes 0-9: house digits, 10-19: ending digits
    int[] harup_total = new int[20];

    /**
     * Per slot, the ids of the fetched bids, each followed by a space; passed whole to deletebid,
     * so one delete covers every bid grouped into the slot.
     */
    String[] harup_ids = new String[20];
    /**
     * Per slot, the time of the last fetched bid grouped there; later bids overwrite earlier ones.
     */
    String[] harup_time = new String[20];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_harup);
        findViewById(R.id.back).setOnClickListener(v -> goback());
        TextView closes = findViewById(R.id.timeout);
        total2 = findViewById(R.id.total2);
        selection = findViewById(R.id.selectn);
        TextView bal = findViewById(R.id.balance);

        bal.setText(Html.fromHtml("Coins : <b><font color=#2196F3>" + getShared("Balance")));
        closes.setText(Html.fromHtml("Closing Time : <b><font color=#2196F3>" + getShared("PlayEndTime")));

        Handler handler = new Handler();
        final int delay = 1000;

        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                handler.postDelayed(this, delay);
                bal.setText(Html.fromHtml("Coins : <b><font color=#2196F3>" + getShared("Balance")));
                // Called for its side effects only: the total and preview refresh each second, so
                // typed amounts show up within a second without text listeners.
                getdata();

                try {
                    String endTime = getShared("endt");
                    String currentTime = genDate("HH:mm:ss");

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                    Date cDate = sdf.parse(currentTime);
                    Date eDate = sdf.parse(endTime);
                    Date eodTime = sdf.parse("23:59:59");
                    Date sodTime = sdf.parse("00:00:00");


                    // Same countdown as on the choice screen, with the close flag guarding the
                    // return instead of a focus check: for endt 20:00:00 and now 19:59:30, millis
                    // is 30,000, giving 0 hours, 0 minutes, 30 seconds.
                    if (!getShared("PlayEndTime", "").contains("AM")) {
                        long millis = eDate.getTime() - cDate.getTime();

                        int seconds = (int) ((millis / 1000) % 60);
                        int minutes = (int) ((millis / (1000 * 60)) % 60);
                        int hour = (int) ((millis / (1000 * 60 * 60)) % 24);
                        if ((millis <= 0) && (close == 0)) {
                            close = 1;
                            goback();
                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#2196F3>" + ch0("" + hour) + ":" + ch0("" + minutes) + ":" + ch0("" + seconds)));
                    } else {
                        // Closing time in the AM: from the opening time on, time left until midnight plus time after midnight; before it (past midnight), closing minus now
                        long millis1 = eodTime.getTime() - cDate.getTime();
                        long millis2 = eDate.getTime() - sodTime.getTime();


                        // startt has to parse as well; if it does not, the catch shows the closing
                        // time, with 00:00 when PlayEndTime is unset.
                        if (!cDate.before(sdf.parse(getShared("startt")))) {
                            millis2 = millis1 + millis2;
                        } else {
                            millis2 = eDate.getTime() - cDate.getTime();
                        }

                        int seconds = (int) ((millis2 / 1000) % 60);
                        int minutes = (int) ((millis2 / (1000 * 60)) % 60);
                        int hour = (int) ((millis2 / (1000 * 60 * 60)) % 24);
                        if ((millis2 <= 0) && (close == 0)) {
                            close = 1;
                            goback();
                        }
                        closes.setText(Html.fromHtml("Time Left : <b><font color=#2196F3>" + ch0("" + hour) + ":" + ch0("" + minutes) + ":" + ch0("" + seconds)));
                    }
                } catch (ParseException e) {
                    closes.setText(Html.fromHtml("Closing Time : <b><font color=#2196F3>" + getShared("PlayEndTime", "00:00")));
                }
            }
        }, delay);

        // getdata reads every box on each tick, so both arrays have to be filled before the first
        // tick; a null entry would end in its catch and an empty result.
        housing[0] = findViewById(R.id.ha0);
        housing[1] = findViewById(R.id.ha1);
        housing[2] = findViewById(R.id.ha2);
        housing[3] = findViewById(R.id.ha3);
        housing[4] = findViewById(R.id.ha4);
        housing[5] = findViewById(R.id.ha5);
        housing[6] = findViewById(R.id.ha6);
        housing[7] = findViewById(R.id.ha7);
        housing[8] = findViewById(R.id.ha8);
        housing[9] = findViewById(R.id.ha9);
        ending[0] = findViewById(R.id.hb0);
        ending[1] = findViewById(R.id.hb1);
        ending[2] = findViewById(R.id.hb2);
        ending[3] = findViewById(R.id.hb3);
        ending[4] = findViewById(R.id.hb4);
        ending[5] = findViewById(R.id.hb5);
        ending[6] = findViewById(R.id.hb6);
        ending[7] = findViewById(R.id.hb7);
        ending[8] = findViewById(R.id.hb8);
        ending[9] = findViewById(R.id.hb9);

        findViewById(R.id.submit2).setOnClickListener(v -> {

            try {
                // getdata gives an ERROR code when more boxes are filled on one side than allowed,
                // and an empty string on any exception, including when no box is filled; an empty
                // string splits to one empty entry and stops at the total check below.
                String data = getdata();
                if (data.startsWith("ERROR")) {
                    sendToast("Please dont fill excess numbers at once, Please do it one by one");
                    return;
                }

                // String.split drops trailing empty entries, so the array has at most 20 items and
                // index i still maps to its box: 0 to 9 house, 10 to 19 ending.
                String[] amounts = data.split(";");
                for (int i1 = 0; i1 < amounts.length; i1++) {
                    if (!amounts[i1].isEmpty()) {
                        // Each filled box must reach minBidAmount, default 1; the toast names the
                        // box by its index.
                        if (Integer.parseInt(amounts[i1]) < Integer.parseInt(getShared("minBidAmount", "1"))) {

                            Toast.makeText(getApplicationContext(), "Minimum Bid Amount Should be " + getShared("minBidAmount", "1") + " at " + ch0("" + i1), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }

                }

                int total = 0;
                for (String amount : amounts) {
                    if (!amount.isEmpty()) {
                        if (Integer.parseInt(amount) >= 0) {
                            total += Integer.parseInt(amount);
                        }
                    }
                }

                if (total < 1) {
                    Toast.makeText(getApplicationContext(), "Please input amount in atleast one of the column", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each box bets its amount on ten numbers, so the cost is ten times the sum: house
                // 3 at 5 and ending 7 at 2 give total 7 and need at least 70 coins.
                if (Integer.parseInt(getShared("Balance", "0")) < (total * 10)) {
                    show_dialog_insuff();
                    return;
                }

                Toast.makeText(getApplicationContext(), "Placing Bids...", Toast.LENGTH_LONG).show();
                String numbers2 = "", amounts2 = "", subtype2 = "";


                for (int i = 0; i < amounts.length; i++) {
                    if (!amounts[i].isEmpty()) {
                        if (Integer.parseInt(amounts[i]) >= 0) {
                            // Continuing the example, house 3 yields 30 to 39 at 5 each with
                            // subtype House, and ending 7 (index 17) yields 07, 17, up to 97 at 2
                            // each with subtype End; the three strings stay aligned item by item.
                            if (i < 10) {
                                for (int i1 = 0; i1 < 10; i1++) {
                                    String data2 = "" + i + i1 + " ";
                                    numbers2 += data2;
                                    amounts2 += Integer.parseInt(amounts[i]) + " ";
                                    subtype2 += "House ";
                                }
                            } else {
                                for (int i2 = 0; i2 < 10; i2++) {
                                    String data2 = "" + i2 + i % 10 + " ";
                                    numbers2 += data2;
                                    amounts2 += Integer.parseInt(amounts[i]) + " ";
                                    subtype2 += "End ";
                                }
                            }
                        }
                    }
                }

                findViewById(R.id.submit2).setEnabled(false);
                // Each string ends with a space that is cut here; the total check above guarantees
                // at least one entry, so none of them is empty.
                PlaceBid(numbers2.substring(0, numbers2.length() - 1), amounts2.substring(0, amounts2.length() - 1), subtype2.substring(0, subtype2.length() - 1));
            } catch (Exception e) {
                // Non-numeric input makes parseInt throw and ends here with only a log entry.
                log(e.getMessage());
            }
        });
        // Loads the existing bids once, when the screen opens.
        Volley_MYBIDS();
    }


    void Volley_MYBIDS() {

        findViewById(R.id.chk).setVisibility(View.GONE);
        // Slots are rebuilt on every fetch, so totals and ids from an earlier call do not add up.
        Arrays.fill(harup_total, 0);
        Arrays.fill(harup_ids, "");
        Arrays.fill(harup_time, "");


        // The request carries the user id, the game id (default 0), the type jodi and the password
        // as query parameters.
        String url = getShared(SECURED_SERVER_11) + "findBids2.php?a=" + Uri.encode(getShared("userID")) + "&b=" + Uri.encode(getShared("gameid" , "0")) + "&c=jodi&d=&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {

                        tv(R.id.loading).setText("No Games Played");


                        // The last two characters of the body are replaced with ']' before
                        // parsing; a body shorter than two characters makes substring throw, and
                        // the outer catch logs it.
                        response = response.substring(0, response.length() - 2) + "]";


                        JsonParser parser = new JsonParser();
                        JsonArray gsonArr = parser.parse(response).getAsJsonArray();

                        int count1 = gsonArr.size();
                        for (int i = 0; i < count1; i++) {
                            JsonObject obj1 = gsonArr.get(i).getAsJsonObject();

                            // House bids go to the slot of their first digit: number 47 parses
                            // "04" to slot 4. Other bids use '1' plus the rest of the number: 47
                            // gives 17, the ending slot for digit 7.
                            if (obj1.get("subtype").getAsString().equals("House")) {
                                int pos = Integer.parseInt("0" + obj1.get("number").getAsString().substring(0, 1));
                                harup_total[pos] += Integer.parseInt(obj1.get("amount").getAsString());
                                harup_ids[pos] += obj1.get("id").getAsString() + " ";
                                harup_time[pos] = obj1.get("time").getAsString();
                            } else {
                                int pos = Integer.parseInt("1" + obj1.get("number").getAsString().substring(1));
                                harup_total[pos] += Integer.parseInt(obj1.get("amount").getAsString());
                                harup_ids[pos] += obj1.get("id").getAsString() + " ";
                                harup_time[pos] = obj1.get("time").getAsString();
                            }
                        }

                        Typeface type = Typeface.createFromAsset(getAssets(), "font.ttf");
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout ll = findViewById(R.id.ntcontainer);

                        try {
                            View[] rowView = new View[20];


                            for (int i = 0; i < 20; i++) {
                                // Only slots with a positive total get a row; if none qualifies,
                                // the No Games Played text stays visible.
                                if (harup_total[i] > 0) {

                                    rowView[i] = inflater.inflate(R.layout.mybids, null);
                                    TextView cnt1 = rowView[i].findViewById(R.id.cnt1);
                                    cnt1.setTypeface(type);
                                    TextView cnt2 = rowView[i].findViewById(R.id.cnt2);
                                    cnt2.setTypeface(type);
                                    TextView cnt3 = rowView[i].findViewById(R.id.cnt3);
                                    cnt3.setTypeface(type);
                                    cnt1.setText(Html.fromHtml(intime(harup_time[i])));
                                    // Slots 10 to 19 are labelled with their ending digit, for
                                    // example slot 17 as 7 End.
                                    cnt2.setText(((i < 10) ? (i + "  House") : ((i - 10) + "  End")));
                                    cnt3.setText(Html.fromHtml("" + harup_total[i]));
                                    rowView[i].findViewById(R.id.chk).setVisibility(View.GONE);

                                    final int finalI = i;
                                    // The tap asks for confirmation and then deletes all ids
                                    // gathered in this slot in one step; finalI holds the loop
                                    // index for the lambda.
                                    rowView[i].findViewById(R.id.l3).setOnClickListener(view -> {
                                        try {
                                            deletebid(harup_ids[finalI]);
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    ll.addView(rowView[i]);
                                    tv(R.id.loading).setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ERROR4", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                    } catch (Throwable tx) {
                        Log.e("ERROR5", tx.toString());
                    }
                }, error -> sendToast("Network Error, Please Try Again"));
        mRequestQueue.add(stringRequest);
    }

    void PlaceBid(String numbers, String amounts, String subtype) {

        int userid = getSharedInt("userID");
        int gameid = getSharedInt("gameid");

        // Each box adds ten "dd " items, 30 characters, and the final space is cut: one box gives
        // 29, two 59, three 89, four 119, so at most three filled boxes pass.
        if (numbers.length() < 90) {
            findViewById(R.id.submit2).setEnabled(false);
            // The same amounts string is sent as f, g and h.
            String url = getShared(SECURED_SERVER_11) + "makeBidNew2.php?a=" + userid + "&b=" + gameid + "&c=jodi&d="
                    + subtype + "&e=" + numbers + "&f=" + amounts + "&g=" + amounts + "&h=" + amounts + "&a_p=" + Uri.encode(getShared("password"));

            // The logged copy leaves out the password.
            log("makeBidNew2.php?a=" + userid + "&b=" + gameid + "&c=jodi&d=" + subtype + "&e=" + numbers + "&f=" + amounts + "&g=" + amounts + "&h=" + amounts);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {


                            // Re-enabled as soon as any response arrives, whether it reports
                            // success or not.
                            findViewById(R.id.submit2).setEnabled(true);
                            JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                            // On success the returned balance replaces the cached one and the user
                            // moves to the choice screen; any other status only shows an error
                            // toast.
                            if (jsonObject.get("status").toString().equals("true")) {
                                putShared("Balance", jsonObject.get("balance").toString());
                                startActivityFade(Play_Choice.class);
                                Send_Notification(getApplicationContext(), "Bids Placed Succesfully", "Keep using our app to check whether yours number got in or not.", null);
                                sendToast("Bid Placed Succesfully");

                            } else {
                                sendToast("Error Placing Bids, Please Contact Us");
                            }
                        } catch (Exception e) {
                            log(e.getMessage());
                        }
                    }, error -> {
                        log(error.getMessage());
                        findViewById(R.id.submit2).setEnabled(true);
                        sendToast("Network Error, Please Try Again");
                    });
            mRequestQueue.add(stringRequest);
        } else {
            // Rejected before any request; the button is re-enabled because the submit handler
            // disabled it.
            findViewById(R.id.submit2).setEnabled(true);
            sendToast("Please dont fill excess numbers at once, Please do it one by one");
        }


    }

    /**
     * Builds twenty semicolon-terminated fields, house boxes first, so empty boxes keep their
     * place: only house 3 at 5 gives ";;;5;" followed by sixteen more ';'.
     */
    String getdata() {
        try {
            StringBuilder data = new StringBuilder();
            int total = 0, houseBoxes = 0, endingBoxes = 0;
            for (int i = 0; i < 10; i++) {
                data.append(housing[i].getText().toString()).append(";");

                if (!housing[i].getText().toString().isEmpty()) {
                    total += Integer.parseInt(housing[i].getText().toString());
                    houseBoxes++;
                }

            }
            for (int i = 0; i < 10; i++) {
                data.append(ending[i].getText().toString()).append(";");

                if (!ending[i].getText().toString().isEmpty()) {
                    total += Integer.parseInt(ending[i].getText().toString());
                    endingBoxes++;
                }
            }

            // Appending '0' shows the total times ten as text: a sum of 7 shows 70.
            total2.setText(total + "0");

            // Box limits come from shared values with default 0, so when a limit is unset any
            // filled box on that side returns the error code; the total label is already updated
            // by then.
            if (Integer.parseInt(getShared("housingboxes", "0")) < houseBoxes) {
                return "ERROR1";
            }
            if (Integer.parseInt(getShared("endingboxes", "0")) < endingBoxes) {
                return "ERROR2";
            }

            String dataa = data.toString();
            String[] amounts = dataa.split(";");
            String preview = "";
            // The preview lists, per filled box, its subtotal (amount times ten) and the ten
            // numbers it covers, in the same order as the submit expansion.
            for (int i = 0; i < amounts.length; i++) {
                if (!amounts[i].isEmpty()) {
                    if (Integer.parseInt(amounts[i]) >= 0) {
                        if (i < 10) {
                            preview += "<b>" + i + " Housing : </b>(Subtotal - <font color=#2196F3>₹" + (Integer.parseInt(amounts[i]) * 10) + "</font>)<br>";
                            for (int i1 = 0; i1 < 10; i1++) {
                                String data2 = "" + i + i1;

                                preview += data2 + "-" + "<font color=#2196F3>₹" + amounts[i] + "</font>, ";
                            }
                        } else {
                            preview += "<b>" + i % 10 + " Ending : </b>(Subtotal - <font color=#2196F3>₹" + (Integer.parseInt(amounts[i]) * 10) + "</font>)<br>";
                            for (int i2 = 0; i2 < 10; i2++) {
                                String data2 = "" + i2 + i % 10;
                                preview += data2 + "-" + "<font color=#2196F3>₹" + amounts[i] + "</font>, ";
                            }
                        }
                        preview += "<br><br>";
                    }
                }

            }
            // The last two characters are cut; with no filled box the preview is empty, substring
            // throws, and the catch returns an empty string while the old preview text stays.
            selection.setText(Html.fromHtml(preview.substring(0, preview.length() - 2)));
            return dataa;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Deletion runs only after the user confirms; Cancel or dismissing the dialog does nothing.
     */
    void deletebid(String ids) {
        new MaterialAlertDialogBuilder(Play_Harup.this, R.style.CurvedAlertDialog)
                .setTitle("Delete Bid")
                .setMessage("Do you want to delete selected bid, You cannot restore it later.")
                .setCancelable(true)
                .setPositiveButton("Delete", (dialog, which) -> Volley_DELETEBID(ids))
                .setNegativeButton("Cancel", (dialog, which) -> {

                }).show();
    }

    /**
     * Shown when the balance is below ten times the sum of the amounts; Recharge opens
     * Coin_QR_Offline.
     */
    void show_dialog_insuff() {
        new MaterialAlertDialogBuilder(Play_Harup.this, R.style.CurvedAlertDialog)
                .setTitle("Insufficient Points")
                .setMessage("You donot have enough points to place a bid.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> startActivityFade(Coin_QR_Offline.class))
                .setNegativeButton("Cancel", (dialog, which) -> {

                }).show();
    }

    /**
     * Both the header back view and the system back button lead here.
     */
    void goback() {
        startActivityFade(Play_Choice.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }

}
