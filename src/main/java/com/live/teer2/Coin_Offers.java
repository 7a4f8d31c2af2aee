/*
 * Builds the coin offers screen from the JSON array stored under the shared key Offers. It
 * inflates one offers row per entry into ntcontainer, with the asset font applied. Each row shows
 * the price, the total coins received and the bonus percentage. Its buy button saves the chosen
 * price and total to shared storage and opens the offline QR payment screen. Back navigation, from
 * the button or the system key, goes to the home screen.
 */
package com.live.teer2;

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

public class Coin_Offers extends App_Helper {
    /**
     * Number of offers parsed by the last showOffers call; if parsing fails before it is set, it
     * keeps its previous value, 0 at first.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        findViewById(R.id.back).setOnClickListener(view -> goback());
        showOffers();
    }

    void showOffers() {
        try {
            // The placeholder is set first and hidden only once a row is added, so an empty array
            // or a parse failure leaves No Offers Found visible.
            tv(R.id.loading).setText("No Offers Found");
            JsonArray jsonArray = new JsonParser().parse(getShared("Offers")).getAsJsonArray();
            count = jsonArray.size();
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout container = findViewById(R.id.ntcontainer);
            Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
            View[] allviews = new View[count];
            for (int i = 0; i < count; i++) {
                JsonObject object = jsonArray.get(i).getAsJsonObject();
                allviews[i] = inflater.inflate(R.layout.offers, null);
                ((TextView) allviews[i].findViewById(R.id.cnt1)).setTypeface(face);
                TextView price = allviews[i].findViewById(R.id.cnt2);
                price.setTypeface(face);
                TextView getamt = allviews[i].findViewById(R.id.cnt3);
                getamt.setTypeface(face);
                TextView buy = allviews[i].findViewById(R.id.buy);
                buy.setTypeface(face);
                // The cast makes the first operand a float, so this is not integer division:
                // offeramt 50 and offervalue 200 give 0.25 * 100 = 25.0, shown as +25%.
                float percent = (float) Integer.parseInt(object.get("offeramt").getAsString())/Integer.parseInt(object.get("offervalue").getAsString())*100;
                buy.setText("BUY @ "+object.get("offervalue").getAsString());
                price.setText(Html.fromHtml(object.get("offervalue").getAsString()));
                // The total received is bonus plus price added as integers, so the same example
                // shows 250 (+25%).
                getamt.setText(Html.fromHtml((Integer.parseInt(object.get("offeramt").getAsString()) + Integer.parseInt(object.get("offervalue").getAsString())) + " <b><font color=#2196F3>(+"+fix(percent)+"%)"));
                allviews[i].findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            sendToast("Connecting...");
                            // Both values are stored as strings; buy_get is the same
                            // bonus-plus-price total shown in the row, e.g. 250.
                            App_Helper.putShared("buy_amt", object.get("offervalue").getAsString());
                            App_Helper.putShared("buy_get", Integer.parseInt(object.get("offeramt").getAsString()) + Integer.parseInt(object.get("offervalue").getAsString())+"");
                            sendToast("Complete Payment to get reward");
                            startActivityFade(Coin_QR_Offline.class);
                        } catch (Exception e) { Log.e("ERROR", e.toString());}
                    }
                });
                container.addView(allviews[i]);
                tv(R.id.loading).setVisibility(View.GONE);
            }
        }catch (Throwable e){
            Log.e("ERROR",e.toString());
        }
    }

    // Drops the fractional part of the percentage
    String fix(float p){
        // Appending a dot guarantees indexOf finds one, so the substring never fails: 25.0 becomes
        // "25.0." and is cut at the first dot to "25".
        return (p+".").substring(0, ((p+".").indexOf(".")));
    }

    void goback(){
        startActivityFade(App_Home.class);
    }
    @Override
    public void onBackPressed() {
        goback();
    }
}
