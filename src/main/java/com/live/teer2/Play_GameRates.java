/*
 * Lists each game's name and jodi rate from the JSON array cached under "gamesjson". Each element
 * becomes one inflated row appended to the ntcontainer layout.
 */
package com.live.teer2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Play_GameRates extends App_Helper {

    /**
     * Number of elements in the parsed games array; set by showGameRates.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rates);
        findViewById(R.id.back).setOnClickListener(v -> goback());
        showGameRates();
    }

    void showGameRates() {
        try {

            // The placeholder stays visible only if no row gets added, so an empty array leaves
            // this message on screen.
            tv(R.id.loading).setText("No Games Found");
            JsonParser parser = new JsonParser();
            // Any failure here or in the loop, such as invalid JSON or an element without
            // Lottery_Name or jodiRate, ends in the catch below with only a log entry; rows
            // already added stay.
            JsonArray games = parser.parse(getShared("gamesjson")).getAsJsonArray();
            count = games.size();
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = findViewById(R.id.ntcontainer);
            // Loaded once and shared by both text views of every row.
            Typeface type = Typeface.createFromAsset(getAssets(), "font.ttf");
            View[] rowView = new View[count];
            for (int i = 0; i < count; i++) {
                JsonObject obj = games.get(i).getAsJsonObject();
                rowView[i] = inflater.inflate(R.layout.gamerates, null);
                TextView cnt1 = rowView[i].findViewById(R.id.cnt1);
                cnt1.setTypeface(type);
                TextView cnt2 = rowView[i].findViewById(R.id.cnt2);
                cnt2.setTypeface(type);
                cnt1.setText(Html.fromHtml(obj.get("Lottery_Name").getAsString()));
                cnt2.setText(Html.fromHtml(obj.get("jodiRate").getAsString()));
                ll.addView(rowView[i]);
                // Hidden as soon as the first row is added; later iterations repeat the call with
                // no further effect.
                tv(R.id.loading).setVisibility(View.GONE);

            }
        } catch (Throwable tx) {
            Log.e("ERROR", tx.toString());
        }
    }


    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }

}
