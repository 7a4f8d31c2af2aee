/*
 * Shows the chosen game's name and a closing countdown, and lets the user open one of two bid
 * screens. A self-reposting Runnable recomputes the time left each second from the shared values
 * "endt", "startt" and "PlayEndTime", and sends the user to App_Home once it reaches zero. Both
 * the header back view and the system back button go through goback, which starts App_Home.
 */
package com.live.teer2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Play_Choice extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_choice);
        findViewById(R.id.back).setOnClickListener(v -> goback());
        tv(R.id.title).setText(Html.fromHtml(getShared("gamename")));
        // Shown until the first tick one second later replaces it with the countdown; the
        // ParseException path puts it back.
        tv(R.id.closes).setText(Html.fromHtml("Closing Time : <b><font color=#2196F3>" + getShared("PlayEndTime")));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Returning before reposting ends the chain once the activity is going away;
                // otherwise each run schedules the next one before doing its work.
                if (isFinishing() || isDestroyed()) return;
                handler.postDelayed(this, 1000);

                try {
                    String endTime = getShared("endt");
                    String currentTime = genDate("HH:mm:ss");

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                    Date cDate = sdf.parse(currentTime);
                    Date eDate = sdf.parse(endTime);
                    Date eodTime = sdf.parse("23:59:59");
                    Date sodTime = sdf.parse("00:00:00");

                    // Closing times whose text has no AM are counted within the same day: for endt
                    // 18:30:00 and now 17:15:20, millis is 4,480,000, giving hour 1, minutes 14,
                    // seconds 40.
                    if (!getShared("PlayEndTime").contains("AM")) {
                        long millis = eDate.getTime() - cDate.getTime();

                        int seconds = (int) ((millis / 1000) % 60);
                        int minutes = (int) ((millis / (1000 * 60)) % 60);
                        int hour = (int) ((millis / (1000 * 60 * 60)) % 24);
                        // The timer keeps firing after closing, so the focus check stops ticks
                        // that run while another window is in front from launching App_Home again.
                        if ((millis <= 0) && hasWindowFocus()) {
                            goback();
                        }
                        tv(R.id.closes).setText(Html.fromHtml("Time Left : <b><font color=#2196F3>" + ch0("" + hour) + ":" + ch0("" + minutes) + ":" + ch0("" + seconds)));
                    } else {
                        // Closing time in the AM: from the opening time on, time left until midnight plus time after midnight; before it (past midnight), closing minus now
                        long millis1 = eodTime.getTime() - cDate.getTime();
                        long millis2 = eDate.getTime() - sodTime.getTime();


                        // Example with startt 18:00:00 and endt 01:00:00: at 22:00:00 the sum is
                        // 7,199,000 + 3,600,000 ms, shown as hour 2, minutes 59, seconds 59; at
                        // 00:30:00 now is before startt and the result is 30 minutes.
                        if (!cDate.before(sdf.parse(getShared("startt")))) {
                            millis2 = millis1 + millis2;
                        } else {
                            millis2 = eDate.getTime() - cDate.getTime();
                        }

                        int seconds = (int) ((millis2 / 1000) % 60);
                        int minutes = (int) ((millis2 / (1000 * 60)) % 60);
                        int hour = (int) ((millis2 / (1000 * 60 * 60)) % 24);
                        if ((millis2 <= 0) && hasWindowFocus()) {
                            goback();
                        }
                        tv(R.id.closes).setText(Html.fromHtml("Time Left : <b><font color=#2196F3>" + ch0("" + hour) + ":" + ch0("" + minutes) + ":" + ch0("" + seconds)));
                    }
                } catch (ParseException e) {
                    tv(R.id.closes).setText(Html.fromHtml("Closing Time : <b><font color=#2196F3>" + getShared("PlayEndTime")));
                }
            }
        }, 1000);
        // Both bid screens come back here through their own goback.
        findViewById(R.id.play1).setOnClickListener(v -> startActivityFade(Play_Single.class));
        findViewById(R.id.play2).setOnClickListener(v -> startActivityFade(Play_Harup.class));


    }


    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }

}
