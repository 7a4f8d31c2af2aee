/*
 * Runs the coin withdrawal screen: it shows balance, daily request usage, service charge and
 * allowed hours from shared storage, previews the fee as the amount is typed, and sends the
 * request to withdrawPoints.php. Outside the withdraw_start to withdraw_end window, and on
 * Sundays, the button is greyed and its click only shows a toast. Withdraw validates against
 * shared limits and computes the fee the same way processfees does. On success it updates the
 * stored balance and daily request count, then opens the profile screen.
 */
package com.live.teer2;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Coin_Withdraw extends App_Helper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_coins);
        tv(R.id.balance).setText(Html.fromHtml("Available Coins : <b><font color=#2196F3>" + App_Helper.getShared("Balance")));
        tv(R.id.trouble).setText(Html.fromHtml("Having Trouble During Withdrawal ? <b><font color=#2196F3>Contact Us"));
        tv(R.id.limit).setText(Html.fromHtml("Used Daily Requests : <b><font color=#2196F3>" + getSharedInt("with_Req") + "/" + getSharedInt("withdraw_limit")));
        tv(R.id.charge).setText(Html.fromHtml("Service Charge : <b><font color=#2196F3>" + getSharedInt("coinswithdraw") + "%"));
        tv(R.id.cntnt).setText(Html.fromHtml(App_Helper.getShared("withdrawcoin")));
        tv(R.id.timings).setText(Html.fromHtml("Withdraw Time : <b><font color=#2196F3>" + intime(getShared("withdraw_start"))+" - "+intime(getShared("withdraw_end"))));
        findViewById(R.id.back).setOnClickListener(view -> goback());
        findViewById(R.id.trouble).setOnClickListener(view -> whatsAppShare("Hi, I am having trouble in withdraw."));
        findViewById(R.id.withdraw).setOnClickListener(view -> Withdraw());
        ((EditText)findViewById(R.id.col1)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) { try { processfees(); }catch (Exception e){ } }
        });
        // The window check uses the device clock formatted as HH:mm:ss. When the window is closed,
        // the button's text and click handler are replaced, so Withdraw can no longer be reached
        // from it.
        if (!inbetween_time(App_Helper.getShared("withdraw_start"), App_Helper.getShared("withdraw_end"), genDate("HH:mm:ss"))){
            findViewById(R.id.withdraw).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            tv(R.id.withdraw).setText("Withdraw Time : " + intime(App_Helper.getShared("withdraw_start")) + " - " + intime(App_Helper.getShared("withdraw_end")));
            findViewById(R.id.withdraw).setOnClickListener(view -> sendToast("Withdraw Time : " + intime(App_Helper.getShared("withdraw_start")) + " - " + intime(App_Helper.getShared("withdraw_end"))));
        }
        // Runs after the time check, so on a Sunday outside hours the Sunday text and toast
        // replace the time message. Calendar.getInstance uses the device's default time zone.
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
            findViewById(R.id.withdraw).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            tv(R.id.withdraw).setText("Sunday Withdrawal Off");
            findViewById(R.id.withdraw).setOnClickListener(view -> sendToast("Withdrawals Are Off On Sunday"));
        }
    }

    void processfees(){
        try {
            String amt = edt(R.id.col1).getText().toString();
            // Integer arithmetic truncates the fee: 250 coins at 3% gives 750/100 = 7, so the
            // payout is 243.
            int fee = (Integer.parseInt(amt)*getSharedInt("coinswithdraw")/100);
            int payout = Integer.parseInt(amt) - fee;
            tv(R.id.charge).setText("₹" + payout + " will be credited to your bank, ₹"+fee+" processing fees @ "+ getSharedInt("coinswithdraw")+"% Rate)");
        }catch (Exception e){ tv(R.id.charge).setText(Html.fromHtml("Service Charge : <b><font color=#2196F3>" + getSharedInt("coinswithdraw") + "%")); }
    }

    void Withdraw() {
        try {
            String amt = edt(R.id.col1).getText().toString();
            // Checks run in order: empty, non-positive, below the withdrawl minimum, above
            // Balance, then with_Req at or past withdraw_limit. The first failure shows its toast
            // and stops.
            if (amt.isEmpty()) {
                sendToast("Invalid Amount");
                return;
            } else if (Integer.parseInt(amt) <= 0) {
                sendToast("Invalid Amount");
                return;
            }else if (Integer.parseInt(amt) < getSharedInt("withdrawl")){
                sendToast("Minimum Withdrawal Amount : "+getSharedInt("withdrawl"));
                return;
            }else if (Integer.parseInt(amt) > getSharedInt("Balance")){
                sendToast("Insufficient Balance, Available : "+getSharedInt("Balance"));
                return;
            }else if (getSharedInt("with_Req") >= getSharedInt("withdraw_limit")){
                sendToast("Daily Withdraw Limit Reached, Please Request Tomorrow");
                return;
            }
            // Same fee rule as processfees, so the payout sent as d matches the preview shown to
            // the user.
            int fee = (Integer.parseInt(amt)* getSharedInt("coinswithdraw")/100);
            int payout = Integer.parseInt(amt) - fee;
            sendToast("Please wait...");
            findViewById(R.id.withdraw).setEnabled(false);
            String url = getShared(SECURED_SERVER_11) + ("withdrawPoints.php?a=" + Uri.encode(getShared("userID")) + "&b=" + Uri.encode(amt) + "&c=" + Uri.encode(getShared("Phone")) + "&d=" + payout + "&a_p=" + Uri.encode(App_Helper.getShared("password")));
            StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    // The button is re-enabled before parsing, so a bad reply still frees it;
                    // parse errors are only logged, with no toast.
                    findViewById(R.id.withdraw).setEnabled(true);
                    JSONObject jobj = new JSONObject(new JSONTokener(response));
                    if (jobj.get("status").toString().equals("true")) {
                        // The stored balance is replaced with the server's figure, and the local
                        // daily count is raised by one. The limit check above reads that count on
                        // the next attempt.
                        putShared("Balance", jobj.get("balance").toString());
                        putShared("with_Req", (getSharedInt("with_Req")+1)+"");
                        Send_Push_Notification(App_Helper.UA_ADMIN, "New Withdraw Request [NT2]", "₹"+amt + " requested by "+getShared("Username"), "");
                        Send_Notification(getApplicationContext(), "Withdraw Request Taken", "₹"+payout+" will be credited to your bank within few hours.", null);
                        sendToast("Please Confirm Bank Details.");
                        // After a successful request the user goes to the profile screen to
                        // confirm bank details, not back home.
                        startActivityFade(Auth_MyProfile.class);
                    } else {
                        sendToast(jobj.get("status").toString());
                    }
                } catch (Exception e) {
                    log(e.getMessage());
                }
            }, error -> {
                // Network error: no retry, a withdrawal is never sent twice
                findViewById(R.id.withdraw).setEnabled(true);
                sendToast("Network Error, Please Try Again");
            });
            mRequestQueue.add(request);
        } catch (Exception e) { sendToast("Invalid Amount"); }
    }

    void goback(){
        startActivityFade(App_Home.class);
    }
    @Override
    public void onBackPressed() {
        goback();
    }
}
