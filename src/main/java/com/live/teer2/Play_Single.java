/*
 * Screen for entering amounts against 100 numbered slots and placing them as "jodi" bids, and for
 * listing and deleting bids already placed. onCreate builds the input grid and starts a one-second
 * ticker that refreshes the balance, the running total and the countdown, and leaves the screen
 * once time is up. Submit checks the amounts against the minimum and the stored balance, then
 * PlaceBid sends them by GET. Volley_MYBIDS fills four parallel lists and one checkbox per row;
 * checked ids gather in to_delete, which controls the delete-all button and feeds
 * Volley_DELETEBID.
 */
package com.live.teer2;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers used unqualified here (getShared, putShared, sendToast, mRequestQueue,
 * startActivityFade) come from App_Helper or its ancestors.
 */
public class Play_Single extends App_Helper{

    /**
     * One checkbox per fetched bid row, indexed like bidIds, so index i in both refers to the same
     * bid.
     */
    CheckBox[] chks;
    /**
     * Number of bids in the last findBids response; sizes chks.
     */
    int count;
    /**
     * Index is the bid number itself, 0 to 99; all 100 slots are filled in onCreate before getdata
     * reads them.
     */
    EditText[] amountFields = new EditText[100];

    /**
     * These four lists are parallel: position i in each describes the same fetched bid.
     */
    ArrayList<String> bidIds = new ArrayList<String>();
    ArrayList<String> bidNumbers = new ArrayList<String>();
    ArrayList<String> bidAmounts = new ArrayList<String>();
    ArrayList<String> bidTimes = new ArrayList<String>();

    ArrayList<String> pendingIds = new ArrayList<String>();
    ArrayList<String> pendingNumbers = new ArrayList<String>();
    ArrayList<String> pendingAmounts = new ArrayList<String>();
    /**
     * Ids of bids whose checkbox is ticked; its emptiness decides whether delete_all is shown.
     */
    List<String> to_delete = new ArrayList<String>();
    /**
     * Set to 1 on the first expired tick so goback runs only once while the ticker keeps firing.
     */
    int close=0;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_single);

        Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout cont = findViewById(R.id.jodiinflator);
        // Starting at -1 makes i+1 to i+5 the five slots of the current row; after each row i
        // grows by 5, so row 0 holds 0-4, row 1 holds 5-9 and row 19 (i=94) holds 95-99, exactly
        // filling the 100-slot array.
        int i=-1;
        for (int j=0;j<20;j++){
            View v = li.inflate(R.layout.include_jodi,null);

            amountFields[i+1] = v.findViewById(R.id.e0);
            // A null transformation method shows the typed digits as they are, with no masking.
            amountFields[i+1].setTransformationMethod(null);
            ((TextView) v.findViewById(R.id.t0)).setText(ch0(""+(i+1)));
            ((TextView) v.findViewById(R.id.t0)).setTypeface(face);


            amountFields[i+2] = v.findViewById(R.id.e1);
            amountFields[i+2].setTransformationMethod(null);
            ((TextView) v.findViewById(R.id.t1)).setText(ch0(""+(i+2)));
            ((TextView) v.findViewById(R.id.t1)).setTypeface(face);


            amountFields[i+3] = v.findViewById(R.id.e2);
            amountFields[i+3].setTransformationMethod(null);
            ((TextView) v.findViewById(R.id.t2)).setText(ch0(""+(i+3)));
            ((TextView) v.findViewById(R.id.t2)).setTypeface(face);


            amountFields[i+4] = v.findViewById(R.id.e3);
            amountFields[i+4].setTransformationMethod(null);
            ((TextView) v.findViewById(R.id.t3)).setText(ch0(""+(i+4)));
            ((TextView) v.findViewById(R.id.t3)).setTypeface(face);


            amountFields[i+5] = v.findViewById(R.id.e4);
            amountFields[i+5].setTransformationMethod(null);
            ((TextView) v.findViewById(R.id.t4)).setText(ch0(""+(i+5)));
            ((TextView) v.findViewById(R.id.t4)).setTypeface(face);

            // Rows are added in order, so slots appear top to bottom in ascending number.
            cont.addView(v);
            i+=5;
        }

        findViewById(R.id.back).setOnClickListener((v)->{
           goback();
        });

        TextView total = findViewById(R.id.total);
        TextView closes = findViewById(R.id.timeout);
        TextView bal = findViewById(R.id.balance);



        bal.setText(Html.fromHtml("Coins : <b><font color=#2196F3>" + App_Helper.getShared("Balance")));
        closes.setText(Html.fromHtml("Closing Time : <b><font color=#2196F3>" + App_Helper.getShared("PlayEndTime", "00:00")));
        // Created on the main thread in onCreate, so the ticker runs on the UI thread and may
        // touch views directly.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself, so this check is what ends the loop once the screen
                // is finishing or destroyed.
                if (isFinishing() || isDestroyed()) return;
                // Rescheduling before the work keeps the one-second cadence independent of the
                // steps below.
                handler.postDelayed(this, 1000);

                bal.setText(Html.fromHtml("Coins : <b><font color=#2196F3>" + App_Helper.getShared("Balance")));
                delete_checker();

                // split drops trailing empty strings, so if only slot 3 holds "5" the array is
                // ["", "", "", "5"]; the index still equals the bid number.
                String[] data = getdata().split(";");
                int tot = 0;
                for (String datum : data) {
                    // Empty and negative entries are left out; for 10 at slot 3 and 20 at slot 17
                    // the total shown is 30.
                    if (!datum.isEmpty() && Integer.parseInt(datum) >= 0) {
                        tot = tot + Integer.parseInt(datum);
                    }
                }

                total.setText(""+tot);

                try{
                String end_time = App_Helper.getShared("endt");
                String current_time = App_Helper.genDate("HH:mm:ss");
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

                // Parsing only HH:mm:ss puts both times on the same epoch day, so differences are
                // plain same-day millisecond gaps.
                Date date1 = format.parse(current_time);
                Date date2 = format.parse(end_time);
                Date date2h = format.parse("23:59:59");
                Date date1min = format.parse("00:00:00");
                // An "AM" closing time: from the opening time on it lies after midnight, so count the rest of today plus the time into tomorrow; before it (past midnight), closing minus now
                if(App_Helper.getShared("PlayEndTime","").contains("AM")){
                    // Example: now 22:00:00, closing 01:30:00, opening 10:00:00; difference1 is
                    // 1h59m59s to 23:59:59, and since now is not before opening the sum is
                    // 3h29m59s. At 00:45:00 now is before opening, giving 01:30:00 minus 00:45:00
                    // = 45 minutes.
                    long difference1 = date2h.getTime() - date1.getTime();
                    long difference2 = date2.getTime()-date1min.getTime();
                    if(!date1.before(format.parse(App_Helper.getShared("startt")))){
                        difference2 = difference2 + difference1;
                    }else{
                        difference2 = date2.getTime()-date1.getTime();
                    }

                    // Milliseconds are split into seconds, minutes and hours, each wrapped to its
                    // clock range.
                    long seconds = difference2 / 1000 % 60;
                    long minutes = difference2 / (60 * 1000) % 60;
                    long hours = difference2 / (60 * 60 * 1000) % 24;
                    // A zero or negative gap means closing time has passed; leave the screen once.
                    if(difference2<=0 && close==0){
                        close=1;
                        goback();
                    }
                    closes.setText(Html.fromHtml("Time Left : <b><font color=#2196F3>" + ch0("" + hours)+":"+ch0(""+minutes)+":"+ch0(""+seconds)));

                }else{

                    // Same-day closing: for closing 15:00:00 and now 14:58:30 the gap is 90000 ms,
                    // shown as 00:01:30.
                    long difference = date2.getTime() - date1.getTime();
                    long seconds = difference / 1000 % 60;
                    long minutes = difference / (60 * 1000) % 60;
                    long hours = difference / (60 * 60 * 1000) % 24;
                    if(difference<=0 && close==0){
                        close=1;
                        goback();
                    }
                    closes.setText(Html.fromHtml("Time Left : <b><font color=#2196F3>" + ch0("" + hours)+":"+ch0(""+minutes)+":"+ch0(""+seconds)));
                }


                } catch (ParseException exception) {

                    // A missing or malformed time string lands here, and the plain closing time is
                    // shown instead of a countdown.
                    closes.setText(Html.fromHtml("Closing Time : <b><font color=#2196F3>" + App_Helper.getShared("PlayEndTime", "00:00")));
                }

            }
        }, 1000);


        findViewById(R.id.submit).setOnClickListener((v)->{
           try {
               // Same array as the ticker uses, so number is the slot index.
               String[] data = getdata().split(";");
               for (int number = 0; number < data.length; number++) {
                   if (!data[number].isEmpty()) {
                       // Any filled slot below minBidAmount (default 1) aborts the whole submit
                       // and names that slot; negative entries fail here too when the minimum is
                       // positive.
                       if (Integer.parseInt(data[number]) < Integer.parseInt(getShared("minBidAmount","1"))) {
                           Toast.makeText(getApplicationContext(), "Minimum Bid Amount Should be " + getShared("minBidAmount","1") + " at " + ch0("" + number), Toast.LENGTH_SHORT).show();
                           return;
                       }
                   }
               }

               int tot = 0;
               for (String datum : data) {
                   if (!datum.isEmpty() && Integer.parseInt(datum) >= 0) {
                       tot = tot + Integer.parseInt(datum);
                   }
               }

               // Only slots with a positive total count as selected; all-empty or all-zero input
               // stops here.
               if (tot < 1) {
                   Toast.makeText(getApplicationContext(), "No Numbers are Selected", Toast.LENGTH_SHORT).show();
                   return;
               }
               // A missing balance is read as 0, so the insufficient-points dialog opens.
               if (Integer.parseInt(getShared("Balance","0")) < tot) {
                   show_dialog_insuff();
                   return;
               }


               String num = "";
               String amt = "";
               // Builds space-separated lists in matching order: amounts 5 at slot 3 and 20 at
               // slot 17 give amt "5 20 " before trimming.
               for (int number = 0; number < data.length; number++) {
                   if (!data[number].isEmpty() && Integer.parseInt(data[number]) >= 0) {
                       num = num + ch0("" + number) + " ";
                       amt = amt + Integer.parseInt(data[number]) + " ";
                       sendToast("Placing Bids...");
                   }
               }

               // Disabled to block repeat taps; PlaceBid's response or length check enables it
               // again.
               findViewById(R.id.submit).setEnabled(false);
               // tot of at least 1 guarantees at least one appended entry, so dropping the
               // trailing space never runs on an empty string.
               PlaceBid(num.substring(0, num.length() - 1), amt.substring(0, amt.length() - 1));
           }catch(Exception E){
               // Non-numeric or out-of-range text in a slot throws from parseInt and ends up here.
               sendToast("Error Placing Bids, Please Contact Us");
           }
        });


        findViewById(R.id.delete_all).setOnClickListener((v)->{
            try {
                delete_all_bid();
            }catch (Exception E){
                Log.e("ERROR","LINE "+E.getStackTrace()[0]+" : "+E.getMessage());
            }
        });


        // The header checkbox ticks or clears every row and keeps to_delete in step, adding only
        // ids not already present.
        chk(R.id.chk).setOnClickListener((v)->{

            try{
                if(chk(R.id.chk).isChecked()){
                    for (int i1=0;i1<bidIds.size();i1++){
                        if(!to_delete.contains(bidIds.get(i1))) to_delete.add(bidIds.get(i1));
                        chks[i1].setChecked(true);
                    }
                }else{
                    for (int i1=0;i1<bidIds.size();i1++){
                        to_delete.remove(bidIds.get(i1));
                        chks[i1].setChecked(false);
                    }
                }
            }catch (Exception E){
                Log.e("ERROR","LINE "+E.getStackTrace()[0]+" : "+E.getMessage());
            }
        });

        // Existing bids are fetched once per screen creation.
        Volley_MYBIDS();
    }


    void Volley_MYBIDS(){
        // Identifies user, game and password in the query, with the game type fixed to jodi.
        String url = getShared(SECURED_SERVER_11) + "findBids.php?a=" + Uri.encode(getShared("userID")) + "&b=" + Uri.encode(getShared("gameid")) + "&c=jodi&d=&a_p=" + Uri.encode(getShared("password"));
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                (s) -> {
                    try {
                        tv(R.id.loading).setText("No Bids Placed");
                        // The body minus its last two characters, closed with "]", is parsed as a
                        // JSON array; a shorter body throws and is logged below.
                        String datas = s.substring(0, s.length() - 2) + "]";
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(datas).getAsJsonArray();
                        count = array.size();
                        // Sized from this response, matching the rows drawn below.
                        chks= new CheckBox[count];
                        for (int i = 0; i < count; i++) {
                            JsonObject jo = array.get(i).getAsJsonObject();
                            // Every object must carry id, number, amount and time; a missing one
                            // throws before any row is drawn.
                            bidIds.add(jo.get("id").getAsString());
                            bidNumbers.add(jo.get("number").getAsString());
                            bidAmounts.add(jo.get("amount").getAsString());
                            bidTimes.add(jo.get("time").getAsString());
                        }

                        Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
                        LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout cont = findViewById(R.id.ntcontainer);

                        try {
                            if (count == 0) {
                                tv(R.id.loading).setText("No Bids Placed");
                            }
                            View[] rowView = new View[count];
                            for (int i = 0; i < count; i++) {
                                rowView[i] = li.inflate(R.layout.mybids, null);

                                TextView cnt1 = rowView[i].findViewById(R.id.cnt1);
                                cnt1.setTypeface(face);
                                TextView cnt2 = rowView[i].findViewById(R.id.cnt2);
                                cnt2.setTypeface(face);
                                TextView cnt3 = rowView[i].findViewById(R.id.cnt3);
                                cnt3.setTypeface(face);

                                cnt1.setText(Html.fromHtml(intime(bidTimes.get(i))));
                                cnt2.setText(Html.fromHtml(bidNumbers.get(i)));
                                cnt3.setText(Html.fromHtml(bidAmounts.get(i)));

                                chks[i] = rowView[i].findViewById(R.id.chk);

                                // A final copy of i is needed so each lambda keeps its own row
                                // index.
                                final int finalI = i;

                                chks[i].setOnClickListener((v)->{
                                try{
                                    // The box's state after the click decides whether its id is
                                    // added to or removed from to_delete.
                                    if(chks[finalI].isChecked()){
                                        to_delete.add(""+ bidIds.get(finalI));
                                    }else{
                                        to_delete.remove(""+ bidIds.get(finalI));
                                    }
                                }catch (Exception E){
                                    Log.e("ERROR","LINE "+E.getStackTrace()[0]+" : "+E.getMessage());
                                }
                                });


                                // Tapping l3 deletes just this row's bid, after confirmation.
                                rowView[i].findViewById(R.id.l3).setOnClickListener((v) -> {
                                    try {
                                        deletebid(bidIds.get(finalI));

                                    } catch (Exception E) {
                                        Toast.makeText(getApplicationContext(), "Transport Error : "+E.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                });

                                cont.addView(rowView[i]);
                                tv(R.id.loading).setVisibility(View.GONE);

                            }
                        } catch (Exception E) {
                            Log.e("ERROR4", "LINE " + E.getStackTrace()[0] + " : " + E.getMessage());
                        }
                    } catch (Exception E) {
                        log("VOLLEY_ERROR", "Error :LINE " + E.getStackTrace()[0] + " : " + E.getMessage());
                    }
                },
                error ->{
                    sendToast("Network Error, Please Try Again");
                });


        // Volley delivers the response on the main thread, so the listener can build views.
        mRequestQueue.add(request);
    }


    void PlaceBid(String numbers,String amounts){

        // Ids are read as ints here, unlike the encoded strings used in Volley_MYBIDS.
        int userid = getSharedInt("userID");
        int gameid = getSharedInt("gameid");

        // The limit applies to the joined string, spaces included; if each number takes two
        // characters, k numbers take 3k-1 characters, so at most 20 pass.
        if(numbers.length()< 60){
            findViewById(R.id.submit).setEnabled(false);
            // The same amounts string is sent as f, g and h.
            String url = getShared(SECURED_SERVER_11)+"makeBidNew.php?a="+userid+"&b="+gameid+"&c=jodi&d=&e="+numbers+"&f="+amounts+"&g="+amounts+"&h="+amounts+"&a_p="+Uri.encode(getShared("password"));
            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    (s) -> {
                        try{
                            // Re-enabled first so the button is usable again whatever the reply
                            // holds.
                            findViewById(R.id.submit).setEnabled(true);
                            JSONObject jsmain  = new JSONObject(new JSONTokener(s));
                            String status = jsmain.get("status").toString();
                            if(status.equals("true")){
                                // Storing the returned balance lets the ticker show it on its next
                                // tick.
                                putShared("Balance",jsmain.get("balance").toString());
                                Send_Notification(getApplicationContext(),"Bids Placed Succesfully","Keep using our app to check whether yours number got in or not.",null);
                                sendToast("Bid Placed Succesfully");
                                startActivityFade(Play_Choice.class);
                            } else {
                                sendToast("Error Placing Bids, Please Contact Us");
                            }
                        }catch(Exception e){
                            log(e.getMessage());
                        }

                    },
                    (e) -> {
                        // Network failures also re-enable submit, so the user can retry.
                        findViewById(R.id.submit).setEnabled(true);
                        sendToast("Network Error, Please Try Again");
                    });


            mRequestQueue.add(request);

        }else{
            // The click handler disabled submit before calling here, so it must be turned back on
            // when the request is refused.
            findViewById(R.id.submit).setEnabled(true);
            sendToast("Please dont fill excess numbers at once, Please do it one by one");
        }

    }

    void delete_all_bid(){
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Delete Selected Bids")
                .setMessage("Do you want to delete selected bids, You cannot restore it later.")
                .setCancelable(true)
                .setPositiveButton("Delete Selected", (dialog,which)->{
                    // Joins the checked ids with spaces and trims the last one; ids 12 and 15
                    // become "12 15".
                    String ids = "";
                    for (int i=0;i<to_delete.size();i++){
                        ids = ids+to_delete.get(i)+" ";
                    }
                    sendToast("Deleting...");
                    Volley_DELETEBID(ids.substring(0,ids.length()-1));
                })
                .setNegativeButton("Cancel", (dialog,which)->{

                })
                .show();
    }

    void deletebid(String id){
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Delete Bid")
                .setMessage("Do you want to delete selected bid, You cannot restore it later.")
                .setCancelable(true)
                .setPositiveButton("Delete", (dialog,which)->{
                    // Only this row's id is sent, regardless of what is in to_delete.
                    Volley_DELETEBID(id);
                })
                .setNegativeButton("Cancel", (dialog,which)->{

                })
                .show();
    }

    void show_dialog_insuff(){
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Insufficient Points")
                .setMessage("You donot have enough points to place a bid.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog,which)->{
                    // Recharge leads to Coin_QR_Offline; Cancel just closes the dialog.
                    startActivityFade(Coin_QR_Offline.class);
                })
                .setNegativeButton("Cancel", (dialog,which)->{
                })
                .show();
    }

    /**
     * Always yields 100 entries, each followed by ";", with entry i holding slot i's raw text,
     * possibly empty.
     */
    String getdata(){
        StringBuilder data = new StringBuilder();
        for(int i=0;i<100;i++){
            data.append(amountFields[i].getText().toString()).append(";");
        }
        return data.toString();
    }

    /**
     * Called every tick, so the delete-all button follows checkbox changes within a second.
     */
    void delete_checker(){
        if(!to_delete.isEmpty()){
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }


    /**
     * Shared exit for the back button, the back key and an expired countdown.
     */
    void goback(){
        startActivityFade(Play_Choice.class);
    }

    /**
     * The system back key goes to Play_Choice the same way as the on-screen back button.
     */
    @Override
    public void onBackPressed(){
        goback();
    }

}
