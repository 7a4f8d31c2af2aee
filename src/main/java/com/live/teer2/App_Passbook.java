/*
 * Shows the user's account history screen, where a spinner picks one of four lists (buys, bids,
 * wins, referrals) that are fetched from the server and drawn as three-column rows. Choosing an
 * entry runs manageHistory, which cancels this activity's pending requests, clears and hides the
 * row container, sets the header captions and calls the matching Volley_ method. Each of those
 * sends a GET with the stored user ID and password, trims the body and parses it as a JSON array,
 * then inflates one passbook row per element into the container. The loading text doubles as the
 * empty or error message, so it stays visible unless at least one row is added.
 */
package com.live.teer2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class App_Passbook extends App_Helper {

    /**
     * Size of the array in the latest parsed response; each success handler overwrites it and uses
     * it to size its row array and loop.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_passbook);

        findViewById(R.id.back).setOnClickListener(v -> goback());
        // The position chosen in this spinner decides which history is loaded; see manageHistory.
        Spinner spin = findViewById(R.id.filter);

        // Android calls onItemSelected once the adapter and selection are set, so the first list
        // loads without any tap, and it calls it again on each new choice.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                manageHistory(position);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The order matters: indexes 0 to 3 here must match the position checks in manageHistory.
        List<String> list = new ArrayList<>();
        list.add("Buy History");
        list.add("Bid History");
        list.add("Win History");
        list.add("Referral History");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(dataAdapter);
        // Starts on the index saved under "passbook". App_ReferEarn sets that key to "3", the
        // position of Referral History, before opening this screen.
        spin.setSelection(getSharedInt("passbook"));

    }

    /**
     * Resets the screen for a new list and starts its request. position is the spinner index; a
     * value outside 0 to 3 leaves only the loading text showing and sends no request.
     */
    void manageHistory(int position) {

        // Requests are tagged with this activity, so this drops a pending response for the
        // previous choice that would otherwise add its rows to the newly cleared container.
        mRequestQueue.cancelAll(this);
        ((LinearLayout)findViewById(R.id.ntcontainer)).removeAllViewsInLayout();

        // The loading text shows while the container is hidden; the response handler reverses both
        // once the body parses.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        tv(R.id.loading).setText("Loading Transactions");
        findViewById(R.id.ntcontainer).setVisibility(View.GONE);

        // The header captions in cnt1 to cnt3 name the columns that the matching response handler
        // fills through each row's views with the same IDs.
        if(position==0) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("Amount");
            tv(R.id.cnt3).setText("Status");
            Volley_Buy();
        }

        if(position==1) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("GameName");
            tv(R.id.cnt3).setText("Amount");
            Volley_Bid();
        }

        if(position==2) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("GameName");
            tv(R.id.cnt3).setText("Winnings");
            Volley_Win();
        }

        if(position==3) {
            tv(R.id.cnt1).setText("Date / Time");
            tv(R.id.cnt2).setText("Username");
            tv(R.id.cnt3).setText("Referral");
            Volley_Referral();
        }

    }

    /**
     * Loads the buy history from addHistory.php. Each row shows the date and time, then the amount
     * above the AddedBy value, then the status passed through tr_status.
     */
    void Volley_Buy() {
        // The user ID and password are read from shared storage and sent as query parameters, each
        // escaped with Uri.encode.
        String url = getShared(SECURED_SERVER_11)+"addHistory.php?a="+Uri.encode(getShared("userID"))+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Set before parsing, so an empty array or any exception below leaves
                            // this message on screen in place of the loading text.
                            tv(R.id.loading).setText("No Transactions Found");
                            Log.e("Transactions", response);

                            // Drops the last two characters and closes the array, so a body ending
                            // in a trailing comma and bracket, such as [{..},], becomes [{..}]. A
                            // body shorter than two characters makes substring throw and lands in
                            // the catch.
                            response = response.substring(0, response.length() - 2)+"]";
                            JsonParser parser = new JsonParser();
                            JsonArray obj = parser.parse(response).getAsJsonArray();
                            count = obj.size();

                            // Loaded from assets once per response and applied to all three cells
                            // of every row.
                            Typeface font = Typeface.createFromAsset(getAssets(), "font.ttf");

                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout linearLayout = findViewById(R.id.ntcontainer);
                            // Made visible before any row is added, so it shows even when the
                            // array is empty.
                            findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);

                            // The inflater is given no parent, so each row is built detached and
                            // then attached by addView below; the lint warning for a null root is
                            // suppressed.
                            @SuppressLint("InflateParams") View[] rowView = new View[count];
                            TextView dateText, detailText, valueText;
                            for (int c=0; c<count; c++) {
                                rowView[c] = layoutInflater.inflate(R.layout.passbook, null);
                                // A missing key makes get return null, and the getAsString that
                                // follows throws. That ends the loop in the catch, and rows
                                // already added stay on screen.
                                JsonObject jsonObject = obj.get(c).getAsJsonObject();

                                dateText = rowView[c].findViewById(R.id.cnt1);
                                dateText.setTypeface(font);
                                detailText = rowView[c].findViewById(R.id.cnt2);
                                detailText.setTypeface(font);
                                valueText = rowView[c].findViewById(R.id.cnt3);
                                valueText.setTypeface(font);

                                // Replaces only the first space with a line break, so a value of
                                // the form date, space, time shows as two lines.
                                dateText.setText(Html.fromHtml(jsonObject.get("CreateDate").getAsString().replaceFirst(" ", "<br>")));
                                detailText.setText(Html.fromHtml(jsonObject.get("Amount").getAsString()+"<br>"+jsonObject.get("AddedBy").getAsString()));
                                valueText.setText(Html.fromHtml(tr_status(jsonObject.get("Status").getAsString())));

                                linearLayout.addView(rowView[c]);
                                // Runs once per row, so the loading text is hidden as soon as one
                                // row is added and stays shown when the array is empty.
                                tv(R.id.loading).setVisibility(View.GONE);
                            }
                        }
                        catch(Exception e) { log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
                    } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server failure the loading text becomes the error message and a
                // toast repeats it; the container stays hidden and cleared.
                tv(R.id.loading).setText("Network Error, Please Try Again");
                sendToast("Network Error, Please Try Again");

            } });

        // Tagging the request with this activity lets manageHistory cancel it through
        // cancelAll(this) when the filter changes.
        mRequestQueue.add(stringRequest).setTag(this);
    }

    /**
     * Loads the bid history from playHistory.php with the same trimming, parsing and row building
     * as Volley_Buy; rows show the date and time, bid_name and Amount.
     */
    void Volley_Bid() {
        String url = getShared(SECURED_SERVER_11)+"playHistory.php?a="+Uri.encode(getShared("userID"))+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // An empty array or a failed parse leaves this message showing, as in
                            // Volley_Buy.
                            tv(R.id.loading).setText("No Biddings Found");
                            Log.e("Transactions", response);

                            response = response.substring(0, response.length() - 2)+"]";
                            JsonParser parser = new JsonParser();
                            JsonArray obj = parser.parse(response).getAsJsonArray();
                            count = obj.size();

                            Typeface font = Typeface.createFromAsset(getAssets(), "font.ttf");

                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout linearLayout = findViewById(R.id.ntcontainer);
                            findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);

                            @SuppressLint("InflateParams") View[] rowView = new View[count];
                            TextView dateText, detailText, valueText;
                            for (int c=0; c<count; c++) {
                                rowView[c] = layoutInflater.inflate(R.layout.passbook, null);
                                JsonObject jsonObject = obj.get(c).getAsJsonObject();

                                dateText = rowView[c].findViewById(R.id.cnt1);
                                dateText.setTypeface(font);
                                detailText = rowView[c].findViewById(R.id.cnt2);
                                detailText.setTypeface(font);
                                valueText = rowView[c].findViewById(R.id.cnt3);
                                valueText.setTypeface(font);

                                dateText.setText(Html.fromHtml(jsonObject.get("CreateDate").getAsString().replaceFirst(" ", "<br>")));
                                // bid_name fills the column headed GameName by manageHistory.
                                detailText.setText(Html.fromHtml(jsonObject.get("bid_name").getAsString()));
                                valueText.setText(Html.fromHtml(jsonObject.get("Amount").getAsString()));

                                linearLayout.addView(rowView[c]);
                                tv(R.id.loading).setVisibility(View.GONE);
                            }
                        }
                        catch(Exception e) { log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
                    } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                tv(R.id.loading).setText("Network Error, Please Try Again");
                sendToast("Network Error, Please Try Again");

            } });

        mRequestQueue.add(stringRequest).setTag(this);
    }

    /**
     * Loads the win history from winHistory.php in the same way; rows show the date and time,
     * GameName, and Amount under the Winnings header.
     */
    void Volley_Win() {
        String url = getShared(SECURED_SERVER_11)+"winHistory.php?a="+Uri.encode(getShared("userID"))+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // An empty array or a failed parse leaves this message showing.
                            tv(R.id.loading).setText("No Winnings Found");
                            Log.e("Transactions", response);

                            response = response.substring(0, response.length() - 2)+"]";
                            JsonParser parser = new JsonParser();
                            JsonArray obj = parser.parse(response).getAsJsonArray();
                            count = obj.size();

                            Typeface font = Typeface.createFromAsset(getAssets(), "font.ttf");

                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout linearLayout = findViewById(R.id.ntcontainer);
                            findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);

                            @SuppressLint("InflateParams") View[] rowView = new View[count];
                            TextView dateText, detailText, valueText;
                            for (int c=0; c<count; c++) {
                                rowView[c] = layoutInflater.inflate(R.layout.passbook, null);
                                JsonObject jsonObject = obj.get(c).getAsJsonObject();

                                dateText = rowView[c].findViewById(R.id.cnt1);
                                dateText.setTypeface(font);
                                detailText = rowView[c].findViewById(R.id.cnt2);
                                detailText.setTypeface(font);
                                valueText = rowView[c].findViewById(R.id.cnt3);
                                valueText.setTypeface(font);

                                dateText.setText(Html.fromHtml(jsonObject.get("CreateDate").getAsString().replaceFirst(" ", "<br>")));
                                detailText.setText(Html.fromHtml(jsonObject.get("GameName").getAsString()));
                                valueText.setText(Html.fromHtml(jsonObject.get("Amount").getAsString()));

                                linearLayout.addView(rowView[c]);
                                tv(R.id.loading).setVisibility(View.GONE);
                            }
                        }
                        catch(Exception e) { log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage()); }
                    } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                tv(R.id.loading).setText("Network Error, Please Try Again");
                sendToast("Network Error, Please Try Again");

            } });

        mRequestQueue.add(stringRequest).setTag(this);
    }

    /**
     * Loads the referral history from referralHistory.php in the same way, but its date column
     * comes from the separate add_date and add_time fields rather than CreateDate.
     */
    void Volley_Referral() {
        String url = getShared(SECURED_SERVER_11)+"referralHistory.php?a="+Uri.encode(getShared("userID"))+"&a_p="+Uri.encode(getShared("password"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // An empty array or a failed parse leaves this message showing.
                            tv(R.id.loading).setText("No Referrals Found");
                            Log.e("Transactions", response);

                            response = response.substring(0, response.length() - 2)+"]";
                            JsonParser parser = new JsonParser();
                            JsonArray obj = parser.parse(response).getAsJsonArray();
                            count = obj.size();

                            Typeface font = Typeface.createFromAsset(getAssets(), "font.ttf");

                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout linearLayout = findViewById(R.id.ntcontainer);
                            findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);

                            @SuppressLint("InflateParams") View[] rowView = new View[count];
                            TextView dateText, detailText, valueText;
                            for (int c=0; c<count; c++) {
                                rowView[c] = layoutInflater.inflate(R.layout.passbook, null);
                                JsonObject jsonObject = obj.get(c).getAsJsonObject();

                                dateText = rowView[c].findViewById(R.id.cnt1);
                                dateText.setTypeface(font);
                                detailText = rowView[c].findViewById(R.id.cnt2);
                                detailText.setTypeface(font);
                                valueText = rowView[c].findViewById(R.id.cnt3);
                                valueText.setTypeface(font);

                                // add_date and add_time pass through indate and intime and are
                                // joined with a line break, which gives the same two-line layout
                                // as CreateDate in the other lists.
                                dateText.setText(Html.fromHtml(indate(jsonObject.get("add_date").getAsString())+"<br>"+intime(jsonObject.get("add_time").getAsString())));
                                // username and referral fill the Username and Referral columns.
                                detailText.setText(Html.fromHtml(jsonObject.get("username").getAsString()));
                                valueText.setText(Html.fromHtml(jsonObject.get("referral").getAsString()));

                                linearLayout.addView(rowView[c]);
                                tv(R.id.loading).setVisibility(View.GONE);
                            }
                        }
                        catch(Exception e) { log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());}
                    } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                tv(R.id.loading).setText("Network Error, Please Try Again");
                sendToast("Network Error, Please Try Again");

            } });

        mRequestQueue.add(stringRequest).setTag(this);
    }

    /**
     * Both the back button and the system back key open App_Home through startActivityFade.
     */
    void goback() {
        startActivityFade(App_Home.class);
    }

    /**
     * Routes the system back key through goback; the suppression covers not calling
     * super.onBackPressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() { goback(); }
}
