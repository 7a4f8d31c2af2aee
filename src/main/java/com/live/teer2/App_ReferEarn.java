/*
 * Shows the user's referral code, the referral percentage and the referral earnings read from
 * shared storage, and offers copy, share and history actions. Both copy and invite put the code on
 * the clipboard; invite also builds a promotional message from stored values and hands it to
 * shareText. The referral list button stores "3" under "passbook" so App_Passbook opens on its
 * Referral History entry.
 */
package com.live.teer2;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

public class App_ReferEarn extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_refer_earn);

        tv(R.id.percent).setText("Refer your friends and get "+getShared("percent", "0")+
                "% of his first deposit amount.");
        tv(R.id.mycode).setText(getShared("ownrefcode"));
        tv(R.id.earned).setText(getShared("stats_referral", "0"));

        findViewById(R.id.back).setOnClickListener(v -> goback());

        // Any exception from the clipboard here is caught and ignored, so the toast appears only
        // when the copy call returns normally.
        findViewById(R.id.copy).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
                clipboard.setPrimaryClip(clip); sendToast("Referral Code Copied Succesfully");
            } catch(Exception e) {} });

        // Copies the code as the copy button does, then shares the message built below.
        findViewById(R.id.invite).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
            clipboard.setPrimaryClip(clip); sendToast("Referral Code Copied Succesfully");

            // The message embeds the stored coinsregister amount, the referral code, appUrl, and a
            // WhatsApp link built from comp_whatsapp.
            String msg = "\uD83D\uDE80Get *\u20B9"+getShared("coinsregister")+"* for Joining *ONLINE TEER* with my Refer code *"+getShared("ownrefcode")+"* !!! \uD83D\uDE80\n\n" +
                    "Download the app: "+getShared("appUrl")+"\n\n" +
                    "Recharge with minimum *\u20B9100* and start winning.\n\n" +
                    "You will get upto *50%* extra coins on recharge and withdraw charges is *ZERO*.\n\n" +
                    "If you have any doubts contact their official whatsapp number: https://wa.me/91"+getShared("comp_whatsapp");

            shareText(msg);
        });

        findViewById(R.id.myreferrals).setOnClickListener(v -> {
            // "3" is the index of Referral History in App_Passbook's spinner list.
            putShared("passbook", "3");
            startActivityFade(App_Passbook.class);
        });
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() { goback(); }
}
