/*
 * Displays the privacy policy text kept in shared storage under "privacy", rendered as HTML; back
 * closes the screen.
 */
package com.live.teer2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;

public class App_Privacy extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_privacy);
        findViewById(R.id.back).setOnClickListener(v -> goback());

        tv(R.id.live).setText(Html.fromHtml("Privacy Policy"));
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("privacy")));
    }

    /**
     * Finishes this activity with a fade rather than opening another screen.
     */
    void goback() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() { goback(); }
}
