/*
 * Shows, for one chosen date and one chosen game, how much the user has bid on each two-digit
 * number and on each house and end digit. onCreate builds the grids and sets the date field to
 * today. showGames then fills the game spinner from cached JSON and starts the first fetch.
 * Volley_History sends a one-day request, stores every returned row in five parallel lists, and
 * calls fill_chart. fill_chart filters those rows by the selected game and sums their amounts into
 * the count arrays and their views. Changing the date fetches again; changing the game only reruns
 * fill_chart on the rows already stored.
 */
package com.live.teer2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class Play_History extends App_Helper {

    /**
     * Built in onCreate and dismissed at the start of every fill_chart run.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);

        // The back button and onBackPressed both route through goback, so both leave the same way.
        findViewById(R.id.back).setOnClickListener(v -> goback());

        findViewById(R.id.from).setOnClickListener(v -> {
            // date_dialog writes the picked date into this same field as dd/MM/yyyy; the text
            // watcher added in showGames turns that change into a new fetch.
            date_dialog(edt(R.id.from), "dd/MM/yyyy");
        });

        // Set before the text watcher exists, so this does not start a request; showGames makes
        // the first request itself.
        edt(R.id.from).setText(genDate("dd/MM/yyyy"));

        // Slots 0 to 9 hold one cell per house digit, and slot 10 holds the cell for the sum of
        // all house bids; the b array does the same for end digits.
        harup_a_cnts[0] = findViewById(R.id.a0);
        harup_a_cnts[1] = findViewById(R.id.a1);
        harup_a_cnts[2] = findViewById(R.id.a2);
        harup_a_cnts[3] = findViewById(R.id.a3);
        harup_a_cnts[4] = findViewById(R.id.a4);
        harup_a_cnts[5] = findViewById(R.id.a5);
        harup_a_cnts[6] = findViewById(R.id.a6);
        harup_a_cnts[7] = findViewById(R.id.a7);
        harup_a_cnts[8] = findViewById(R.id.a8);
        harup_a_cnts[9] = findViewById(R.id.a9);
        harup_a_cnts[10] = findViewById(R.id.a10);

        harup_b_cnts[0] = findViewById(R.id.b0);
        harup_b_cnts[1] = findViewById(R.id.b1);
        harup_b_cnts[2] = findViewById(R.id.b2);
        harup_b_cnts[3] = findViewById(R.id.b3);
        harup_b_cnts[4] = findViewById(R.id.b4);
        harup_b_cnts[5] = findViewById(R.id.b5);
        harup_b_cnts[6] = findViewById(R.id.b6);
        harup_b_cnts[7] = findViewById(R.id.b7);
        harup_b_cnts[8] = findViewById(R.id.b8);
        harup_b_cnts[9] = findViewById(R.id.b9);
        harup_b_cnts[10] = findViewById(R.id.b10);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout jodiinflator = findViewById(R.id.jodiinflator);

        // Each inflated bids_row is one grid row for first digit i, with its digit label, its row
        // total and ten pairs of header and count cells.
        for (int i = 0; i < 10; i++) {
            View child = layoutInflater.inflate(R.layout.bids_row, null);
            digitLabels[i] = child.findViewById(R.id.l1);
            digitLabels[i].setTypeface(typeface);
            digitLabels[i].setText("" + i);
            digitTotalViews[i] = child.findViewById(R.id.l2);
            digitTotalViews[i].setTypeface(typeface);

            // Concatenating i with a digit and parsing gives i*10 plus that digit, so row 3's
            // cells land at 30 to 39 and row 0's at 0 to 9 ("00" parses to 0). The array index
            // therefore equals the two-digit number shown.
            jodihds[Integer.parseInt(i + "0")] = child.findViewById(R.id.h0);
            jodihds[Integer.parseInt(i + "0")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "0")].setText(i + "0");

            jodihds[Integer.parseInt(i + "1")] = child.findViewById(R.id.h1);
            jodihds[Integer.parseInt(i + "1")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "1")].setText(i + "1");

            jodihds[Integer.parseInt(i + "2")] = child.findViewById(R.id.h2);
            jodihds[Integer.parseInt(i + "2")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "2")].setText(i + "2");

            jodihds[Integer.parseInt(i + "3")] = child.findViewById(R.id.h3);
            jodihds[Integer.parseInt(i + "3")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "3")].setText(i + "3");

            jodihds[Integer.parseInt(i + "4")] = child.findViewById(R.id.h4);
            jodihds[Integer.parseInt(i + "4")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "4")].setText(i + "4");

            jodihds[Integer.parseInt(i + "5")] = child.findViewById(R.id.h5);
            jodihds[Integer.parseInt(i + "5")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "5")].setText(i + "5");

            jodihds[Integer.parseInt(i + "6")] = child.findViewById(R.id.h6);
            jodihds[Integer.parseInt(i + "6")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "6")].setText(i + "6");

            jodihds[Integer.parseInt(i + "7")] = child.findViewById(R.id.h7);
            jodihds[Integer.parseInt(i + "7")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "7")].setText(i + "7");

            jodihds[Integer.parseInt(i + "8")] = child.findViewById(R.id.h8);
            jodihds[Integer.parseInt(i + "8")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "8")].setText(i + "8");

            jodihds[Integer.parseInt(i + "9")] = child.findViewById(R.id.h9);
            jodihds[Integer.parseInt(i + "9")].setTypeface(typeface);
            jodihds[Integer.parseInt(i + "9")].setText(i + "9");

            // Count cells use the same index, so fill_chart can write jodi_total[n] straight into
            // jodicnts[n].
            jodicnts[Integer.parseInt(i + "0")] = child.findViewById(R.id.c0);
            jodicnts[Integer.parseInt(i + "0")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "1")] = child.findViewById(R.id.c1);
            jodicnts[Integer.parseInt(i + "1")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "2")] = child.findViewById(R.id.c2);
            jodicnts[Integer.parseInt(i + "2")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "3")] = child.findViewById(R.id.c3);
            jodicnts[Integer.parseInt(i + "3")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "4")] = child.findViewById(R.id.c4);
            jodicnts[Integer.parseInt(i + "4")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "5")] = child.findViewById(R.id.c5);
            jodicnts[Integer.parseInt(i + "5")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "6")] = child.findViewById(R.id.c6);
            jodicnts[Integer.parseInt(i + "6")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "7")] = child.findViewById(R.id.c7);
            jodicnts[Integer.parseInt(i + "7")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "8")] = child.findViewById(R.id.c8);
            jodicnts[Integer.parseInt(i + "8")].setTypeface(typeface);

            jodicnts[Integer.parseInt(i + "9")] = child.findViewById(R.id.c9);
            jodicnts[Integer.parseInt(i + "9")].setTypeface(typeface);

            jodiinflator.addView(child);
        }

        // Must run after every view array above is filled, because Volley_History writes "0" into
        // all of them at once.
        showGames();


    }

    /**
     * 100 slots each, indexed by the two-digit number; filled in onCreate, one row of ten per
     * first digit.
     */
    TextView[] jodihds = new TextView[100];
    TextView[] jodicnts = new TextView[100];
    /**
     * 11 slots each: digits 0 to 9, plus slot 10 for the sum of that column.
     */
    TextView[] harup_a_cnts = new TextView[11];
    TextView[] harup_b_cnts = new TextView[11];

    /**
     * Running sums, rebuilt from zero on each fill_chart. jodis_total sums amounts per first
     * digit, and slot 10 of each harup array is that array's grand total.
     */
    int[] jodi_total = new int[100];
    int[] jodis_total = new int[10];
    int[] harupa_total = new int[11];
    int[] harupb_total = new int[11];

    TextView[] digitLabels = new TextView[10];
    TextView[] digitTotalViews = new TextView[10];

    void showGames() {
        // Defaults to an empty JSON array when no game list has been cached.
        String games_string = getShared("gamesjson", "[]");
        StringBuilder builder = new StringBuilder();
        JsonArray array = new JsonParser().parse(games_string).getAsJsonArray();
        for (int i = 0, total = array.size(); i < total; i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            // Names are uppercased so they compare equal to bid_name values, which Volley_History
            // also uppercases. They are joined with ";" and then split back into an array.
            builder.append(object.get("Lottery_Name").getAsString().toUpperCase() + ";");
        }

        // With no games the builder is empty, and split returns one empty string, so the spinner
        // shows a single blank entry.
        String[] games_array = builder.toString().split(";");

        ArrayAdapter<String> gamesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_center, games_array);
        gamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp(R.id.filter).setAdapter(gamesAdapter);

        sp(R.id.filter).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the filter changes here; the rows already fetched are reused without a new
                // request.
                place_to_view = games_array[position];
                fill_chart();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tv(R.id.from).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the first call throws, it is made once more; a second exception is not
                // caught.
                try {
                    Volley_History();
                } catch (Exception e) {
                    Volley_History();
                }
            }
        });

        // The watcher only reacts to later edits, so the first load for today's date is started
        // here.
        Volley_History();

    }

    /**
     * Compared for equality with the uppercased bid_name of each row.
     */
    String place_to_view = "";
    /**
     * Five parallel lists: entry i of each describes the same returned row, and fill_chart reads
     * them by that shared index.
     */
    ArrayList<String> bidNames = new ArrayList<>();
    ArrayList<String> bidTypes = new ArrayList<>();
    ArrayList<String> bidSubtypes = new ArrayList<>();
    ArrayList<String> numbers = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();

    void Volley_History() {

        // Clear out all previous current chart
        for (int i = 0; i < 100; i++) {
            jodicnts[i].setText("0");
        }

        for (int i = 0; i < 11; i++) {
            harup_a_cnts[i].setText("0");
            harup_b_cnts[i].setText("0");
        }

        for (int i = 0; i < 10; i++) {
            digitTotalViews[i].setText("0");
        }

        // tj shows the plain jodi total, th the house plus end total, and tp their sum.
        tv(R.id.tj).setText("0");
        tv(R.id.th).setText("0");
        tv(R.id.tp).setText("0");

        // Fresh empty lists, so the listener below collects only this request's rows, and a game
        // change while the request is pending sees no rows.
        bidNames = new ArrayList<>();
        bidTypes = new ArrayList<>();
        bidSubtypes = new ArrayList<>();
        numbers = new ArrayList<>();
        amounts = new ArrayList<>();

        // b and c carry the same converted date, so the request covers a single day.
        String url = getShared(SECURED_SERVER_11) + "playHistory2.php?a=" + Uri.encode(getShared("userID")) + "&b="
                + Uri.encode(outdate(edt(R.id.from).getText().toString()))
                + "&c="
                + Uri.encode(outdate(edt(R.id.from).getText().toString()))
                + "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("JSON", response);
                    // The server appends a trailing separator; replace it with the closing bracket
                    response = response.substring(0, response.length() - 2) + "]";
                    // A body shorter than two characters makes substring throw. That case, a parse
                    // failure, or a row missing any of the five fields is caught below and logged,
                    // and fill_chart does not run for this response.
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject object = jsonArray.get(i).getAsJsonObject();
                        bidNames.add(object.get("bid_name").getAsString().toUpperCase());
                        bidTypes.add(object.get("bid_type").getAsString());
                        bidSubtypes.add(object.get("bid_subtype").getAsString());
                        numbers.add(object.get("number").getAsString());
                        amounts.add(object.get("amount").getAsString());
                    }

                    fill_chart();

                } catch (Throwable throwable) {
                    Log.e("ERROR", throwable.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists stay empty and the views keep the zeros written above.
                sendToast("Network Error, Please Try Again");
            }
        });

        stringRequest.setTag(this);
        mRequestQueue.cancelAll(this);      // an earlier date's answer would add to this date's lists
        mRequestQueue.add(stringRequest);

    }

    void fill_chart() {

        progressDialog.dismiss();

        // Sums are reset so that repeated game changes recount from zero instead of adding onto
        // the previous game's figures.
        Arrays.fill(jodi_total, 0);
        Arrays.fill(jodis_total, 0);
        Arrays.fill(harupa_total, 0);
        Arrays.fill(harupb_total, 0);

        // Clear out all previous current chart
        for (int i = 0; i < 100; i++) {
            jodicnts[i].setText("0");
        }

        for (int i = 0; i < 11; i++) {
            harup_a_cnts[i].setText("0");
            harup_b_cnts[i].setText("0");
        }

        for (int i = 0; i < 10; i++) {
            digitTotalViews[i].setText("0");
        }

        int total_jodi = 0;
        int total_house_end = 0;

        // Every stored row is visited; rows whose name differs from the selected game are skipped.
        for (int i = 0; i < bidTypes.size(); i++) {
            String type = bidTypes.get(i);
            String subtype = bidSubtypes.get(i);
            String place = bidNames.get(i);
            String number = numbers.get(i);
            String amount = amounts.get(i);
            if (place_to_view.equals(place)) {
                // A plain jodi with number "37" and amount "50" adds 50 to jodi_total[37] and
                // total_jodi, and cell 37 shows the new sum. A non-numeric value makes the try end
                // early, and that row adds nothing after the failing step.
                if (type.equals("jodi") && subtype.equals("")) {
                    try {
                        jodi_total[Integer.parseInt(number)] += Integer.parseInt(amount);
                        total_jodi += Integer.parseInt(amount);
                        jodicnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#439dff>" + jodi_total[Integer.parseInt(number)]));
                    } catch (Exception ignored) {

                    }

                    try {
                        // The first character picks the row: "37" adds to jodis_total[3]. The loop
                        // stops at the first match.
                        for (int j = 0; j < 10; j++) {
                            if (number.startsWith("" + j)) {
                                jodis_total[j] += Integer.parseInt(amount);
                                digitTotalViews[j].setText(Html.fromHtml("<b><font color=#439dff>" + jodis_total[j]));
                                break;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }


                // House bids are counted by the first digit of the number. Both house and end
                // amounts go into total_house_end.
                if (type.equals("jodi") && subtype.equals("House")) {
                    // This parse is outside the try, so a number that is empty or does not start
                    // with a digit throws out of fill_chart.
                    int i1 = Integer.parseInt(number.substring(0, 1));
                    try {
                        harupa_total[i1] += Integer.parseInt(amount);
                        total_house_end += Integer.parseInt(amount);
                        harupa_total[10] += Integer.parseInt(amount);
                        harup_a_cnts[i1].setText(Html.fromHtml("<b><font color=#439dff>" + harupa_total[i1]));
                        harup_a_cnts[10].setText(Html.fromHtml("<b><font color=#439dff>" + harupa_total[10]));
                    } catch (Exception ignored) {

                    }
                }

                // The end digit is everything after the first character: "45" gives 5. A
                // one-character number leaves an empty string, and parsing it throws outside the
                // try.
                if (type.equals("jodi") && subtype.equals("End")) {
                    int i1 = Integer.parseInt(number.substring(1));
                    try {
                        harupb_total[i1] += Integer.parseInt(amount);
                        total_house_end += Integer.parseInt(amount);
                        harupb_total[10] += Integer.parseInt(amount);
                        harup_b_cnts[i1].setText(Html.fromHtml("<b><font color=#439dff>" + harupb_total[i1]));
                        harup_b_cnts[10].setText(Html.fromHtml("<b><font color=#439dff>" + harupb_total[10]));
                    } catch (Exception ignored) {

                    }


                }
            }

            // Written on every row, so after the loop the labels hold the final sums. With no rows
            // the loop never runs, and the labels keep their earlier values, which are the zeros
            // Volley_History set.
            tv(R.id.tj).setText("" + total_jodi);
            tv(R.id.th).setText("" + total_house_end);
            tv(R.id.tp).setText("" + (total_jodi + total_house_end));
        }
    }

    /**
     * Leaves for App_Home through the helper's fade transition.
     */
    void goback() {
        startActivityFade(App_Home.class);
    }

    /**
     * Replaces the default back behaviour with the same move to App_Home as the back button.
     */
    @Override
    public void onBackPressed() {
        goback();
    }


}
