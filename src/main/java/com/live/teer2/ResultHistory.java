/*
 * Shows past results for one game over a chosen date range. onCreate reads the saved games JSON
 * and builds a list of distinct game names with "FR" and "SR" stripped, then puts that list in the
 * spinner. Picking a game or tapping search calls manageHistory, which clears the result rows and
 * passes the matching name to Volley_Results. Volley_Results fetches the results and turns them
 * into one row per date, with a first-round and a second-round column. The fields games_array and
 * count are shared by these methods.
 */
package com.live.teer2;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

public class ResultHistory extends App_Helper{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_history);
        Spinner filter = findViewById(R.id.filter);

        // The on-screen back button and the system back key (onBackPressed) both go through
        // goback.
        findViewById(R.id.back).setOnClickListener(view -> goback());

        Bundle extra = getIntent().getExtras();

        // Each date field opens a picker that writes its date using the pattern dd/MM/yyyy.
        findViewById(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from),"dd/MM/yyyy"));
        findViewById(R.id.to).setOnClickListener(view -> date_dialog(edt(R.id.to),"dd/MM/yyyy"));

        // Search runs the query again for the game that is already selected, for example after the
        // dates have changed.
        findViewById(R.id.search).setOnClickListener(view -> manageHistory(filter.getSelectedItemPosition()));

        // Dates passed in the "from" and "to" extras are run through indate before they fill the
        // fields.
        if(extra!=null){
            edt(R.id.from).setText(indate(extra.getString("from")));
            edt(R.id.to).setText(indate(extra.getString("to")));
        }

        // Picking a game fetches its history at once; onNothingSelected leaves the rows as they
        // are.
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                manageHistory(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The default "[]" parses to an empty array, so gameList stays empty and split returns one
        // empty string, which gives a single blank spinner item.
        String savedGames = getShared("gamesjson","[]");
        StringBuilder gameList = new StringBuilder();

        ArrayList<String> games = new ArrayList<>();

        JsonParser parser = new JsonParser();
        JsonArray pData=parser.parse(savedGames).getAsJsonArray();
        count = pData.size();

        for(int i=0;i<count;i++){
            JsonObject jsonObject = pData.get(i).getAsJsonObject();
            // Names are upper-cased and have "FR" and "SR" removed, so "ABCFR" and "ABCSR" both
            // become "ABC" and give one entry.
            if(!games.contains(jsonObject.get("Lottery_Name").getAsString().toUpperCase().replace("SR","").replace("FR",""))){
                games.add(jsonObject.get("Lottery_Name").getAsString().toUpperCase().replace("FR","").replace("SR",""));
                gameList.append(jsonObject.get("Lottery_Name").getAsString().toUpperCase().replace("FR", "").replace("SR", "")).append(";");
            }
        }

        // Items keep the order in which they first appear, and split drops the empty string after
        // the last ";".
        games_array = gameList.toString().split(";");

        ArrayAdapter<String> games_spinner = new ArrayAdapter<String>(this, R.layout.spinner_item,games_array);
        games_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter.setAdapter(games_spinner);

    }

    /**
     * Indexes in this array match spinner positions, which manageHistory relies on.
     */
    String[] games_array;
    /**
     * Holds the number of saved games at first, then the number of entries in the latest response.
     */
    int count;

    void manageHistory(int item){
        LinearLayout inselect = findViewById(R.id.ntcontainer);

        // Old rows are removed and the container stays hidden until a response fills it again.
        inselect.removeAllViewsInLayout();

        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        tv(R.id.loading).setText("Loading Results");
        findViewById(R.id.ntcontainer).setVisibility(View.GONE);

        Volley_Results(games_array[item]);
    }

    void Volley_Results(String gameName){

        // Query parameters are a for the user id, b and c for the from and to dates converted by
        // outdate, d for the game name and a_p for the password, each encoded with Uri.encode.
        String url = getShared(SECURED_SERVER_11)+"resultslot.php?a="+Uri.encode(getShared("userID"))+"&b="+
                Uri.encode(outdate(edt(R.id.from).getText().toString()))+"&c="+Uri.encode(outdate(edt(R.id.to).getText().toString()))+"&d="+Uri.encode(gameName)+"&a_p="+Uri.encode(getShared("password"));

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                log(response);
                // This text is set first so it stays visible when no row gets added, because only
                // adding a row hides it.
                tv(R.id.loading).setText("No Results Found");
                // Drop the trailing comma and close the JSON array
                String response_cut = response.substring(0,response.lastIndexOf(","))+"]";
                // If the response has no comma, lastIndexOf returns -1 and substring throws; the
                // outer catch logs it and the message stays on screen.
                JsonParser parser = new JsonParser();
                JsonArray pData=parser.parse(response_cut).getAsJsonArray();
                count = pData.size();

                ArrayList<String> dDates = new ArrayList<>();
                ArrayList<String> frResults = new ArrayList<>();
                ArrayList<String> srResults = new ArrayList<>();

                // First pass collects each distinct CreateDate, in response order, for entries
                // whose upper-cased GameName starts with gameName. Each date also gets an "XX"
                // placeholder in both result lists, so index i means the same date in all three
                // lists.
                try {
                    for(int i=0;i<count;i++) {
                        JsonObject jsonObject = pData.get(i).getAsJsonObject();
                        if (!dDates.contains(jsonObject.get("CreateDate").getAsString()) && jsonObject.get("GameName").getAsString().toUpperCase().startsWith(gameName)) {
                            dDates.add(jsonObject.get("CreateDate").getAsString());
                            frResults.add("XX");
                            srResults.add("XX");
                        }
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }

                // Second pass puts each Value at its date's index. Names containing "FR" go to the
                // first-round list and all others to the second, so a date missing either round
                // keeps "XX".
                try {
                    for(int i=0;i<count;i++) {
                        JsonObject jsonObject = pData.get(i).getAsJsonObject();
                        if (dDates.contains(jsonObject.get("CreateDate").getAsString()) && jsonObject.get("GameName").getAsString().toUpperCase().startsWith(gameName)) {
                            if (jsonObject.get("GameName").getAsString().toUpperCase().contains("FR")) {
                                frResults.set(dDates.indexOf(jsonObject.get("CreateDate").getAsString()), jsonObject.get("Value").getAsString());
                            } else {
                                srResults.set(dDates.indexOf(jsonObject.get("CreateDate").getAsString()), jsonObject.get("Value").getAsString());
                            }
                        }
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
                try {
                    Typeface tf = Typeface.createFromAsset(getAssets(), "font.ttf");
                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout inselect = findViewById(R.id.ntcontainer);

                    findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);

                    View[] rowView= new View[count];

                    // Builds one passbook row per collected date, with the date shown through
                    // indate and the two result columns in the asset font.
                    for(int i=0;i<dDates.size();i++) {
                        rowView[i]=inflater.inflate(R.layout.passbook,null);
                        TextView dateText=rowView[i].findViewById(R.id.cnt1);
                        dateText.setTypeface(tf);
                        TextView frText=rowView[i].findViewById(R.id.cnt2);
                        frText.setTypeface(tf);
                        TextView srText=rowView[i].findViewById(R.id.cnt3);
                        srText.setTypeface(tf);

                        dateText.setText(Html.fromHtml(indate(dDates.get(i))));
                        frText.setText(Html.fromHtml(frResults.get(i)));
                        srText.setText(Html.fromHtml(srResults.get(i)));

                        inselect.addView(rowView[i]);
                        // The loading text is hidden as soon as the first row is added.
                        tv(R.id.loading).setVisibility(View.GONE);

                    }
                }catch (Exception e){
                    log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                }

            } catch (Exception e) {
                log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }

        }, error -> {
            // On a network failure the loading text is cleared, so the container stays hidden and
            // a toast asks the user to retry.
            tv(R.id.loading).setText("");
            sendToast("Network Error, Please Try Again");
        });
        // Tagging the request with this activity lets cancelAll(this) drop any request from this
        // screen that is still pending.
        request.setTag(this);
        mRequestQueue.cancelAll(this);      // an earlier game's answer would add its rows to these
        mRequestQueue.add(request);
    }

    void goback(){
        startActivityFade(App_Home.class);
    }

    /**
     * Sends the system back key through goback instead of the default behaviour.
     */
    @Override
    public void onBackPressed() {
        goback();
    }

}
