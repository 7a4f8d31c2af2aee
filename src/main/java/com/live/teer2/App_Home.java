/*
 * Builds the home screen from values already kept in shared storage. It inflates the home content
 * into the drawer layout, shows the user's name, balance and complaint number, rotates a banner
 * pager, and lists the games. The games JSON is parsed into parallel lists indexed by position.
 * Names that differ only by an " FR" or " SR" suffix are then grouped into one row with two
 * halves, whose game indices are held in frid and srid. A play button copies its game's fields
 * into shared storage before opening Play_Choice.
 */
package com.live.teer2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class App_Home extends App_Helper
{
    /**
     * bannerCurrent is the index of the banner on show, kept in step by both the auto-advance
     * timer and the page listener. count first holds the number of raw games and later the number
     * of grouped rows. bannersCount is the adapter's page count.
     */
    int
        bannerCurrent=0,count,bannersCount;

    /**
     * Parallel lists filled by showGames with one entry per element of the stored games JSON, in
     * the same order, so index a in every list describes the same game.
     */
    ArrayList<String>
            lotteryIds=new ArrayList(),
            lotteryNames=new ArrayList(),
            bettingStartTimes=new ArrayList(),
            bettingEndTimes=new ArrayList(),
            resultTimes=new ArrayList(),
            times=new ArrayList(),
            activeStatuses=new ArrayList(),
            endTimes=new ArrayList(),
            startTimes=new ArrayList(),
            results=new ArrayList();
    /**
     * gamenames holds each distinct game name with its FR/SR suffix removed. At the same position,
     * frid and srid hold, as decimal strings, the indices into the parallel lists of that name's
     * FR and SR games.
     */
    ArrayList<String> gamenames=new ArrayList(),frid=new ArrayList(),srid=new ArrayList();
    boolean blink;

    /**
     * Sets up the screen in order: the layout, the demo or regular account branch, the header
     * texts, the banners, the version check and finally the game rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);

        // The drawer layout holds a ViewStub that is replaced by the home content; it must be
        // inflated before any of the home views below are looked up.
        viewStub=findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_home_content);
        viewStub.inflate();

        findViewById(R.id.top_ic1).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(GravityCompat.START));

        // The permission request is asynchronous, so setup continues at once without waiting for
        // the user's answer.
        ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.POST_NOTIFICATIONS},5);
        
        // Accounts whose stored username begins with "Demo_Account" get a stripped screen with the
        // toolbar, bottom bar, banners and side menu hidden. They also skip the balance polling,
        // the low-balance checks and the topic subscriptions below.
        if(getShared("Username").startsWith("Demo_Account")) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.bottombar).setVisibility(View.GONE);
            findViewById(R.id.banners).setVisibility(View.GONE);
            findViewById(R.id.sidemenu).setVisibility(View.GONE);
        }
        else {
            Handler handler = new Handler();
            // Reposts itself every second after a first run five seconds in, refreshing the
            // balance text from storage so values written elsewhere appear. The
            // finishing/destroyed check comes before rescheduling, so the loop ends with the
            // activity.
            Runnable balupdate = new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) return;
                    handler.postDelayed(this, 1000); //1 second
                    tv(R.id.balance).setText(Html.fromHtml(getShared("Balance", "0")));
                }
            };
            handler.postDelayed(balupdate, 5000); // 5 sec

            // Shown only when a balance is stored, its integer value is under 100 and the
            // dialogopen flag reads "false". Setting the flag first means that recreating this
            // screen, for example by the swipe refresh, does not show the dialog again while the
            // flag stays "true".
            if (getSharedInt("Balance") < 100 && !getShared("Balance","").isEmpty() && getShared("dialogopen").equals("false")) {
                putShared("dialogopen", "true");
                show_dialog_lowbalance();
            }

            // Exactly one of the two topics stays subscribed. The low-balance one is chosen under
            // the same test as above but without the flag, and the active one otherwise. Example:
            // a stored balance of "50" subscribes to UA_LOWB and drops UA_ACTIVE, while an empty
            // stored balance counts as not low.
            if (getSharedInt("Balance") < 100 && !getShared("Balance","").isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(UA_LOWB);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(UA_ACTIVE);
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic(UA_ACTIVE);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(UA_LOWB);
            }

            // With no stored user ID, every activity in the task is closed; this runs only after
            // the balance timer and dialog have already been set up.
            if (getShared("userID").isEmpty()) finishAffinity();
        }

        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        // Refreshing starts a new App_Home with the fade transition, which re-reads every stored
        // value; the spinner is stopped straight away.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startActivityFade(App_Home.class);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Username and phone are shown on two lines through HTML. The balance is set here at once
        // because the polling timer first fires only after five seconds.
        tv(R.id.username).setText(Html.fromHtml(getShared("Username")+"<br><small>"+getShared("Phone")));
        tv(R.id.balance).setText(Html.fromHtml(getShared("Balance","0")));
        tv(R.id.complaint).setText("Complaint Number : "+getShared("cmp_number","0"));
        putShared("passbook", "0");

        // Banner setup is wrapped so that any failure, such as unreadable stored banner data,
        // leaves the banner area as it is while the rest of the screen still loads.
        try
        {
            // Reset so that auto-advance runs. While videoplay reads anything but "false", the
            // timer keeps rescheduling but does not move the pager.
            putShared("videoplay", "false");
            List<BannersModel> banners = stringToBannersModel(getShared("banners"));

            final ViewPager bannerViewpager = findViewById(R.id.bannerViewpager);
            final LinearLayout sliderDotspanel = findViewById(R.id.bannerDotsLL);
            sliderDotspanel.removeAllViews();
            BannerAdapter viewPagerAdapter = new BannerAdapter(this, banners);
            bannerViewpager.setAdapter(viewPagerAdapter);
            bannersCount = viewPagerAdapter.getCount();
            // One dot per page, all starting inactive. The dot array must match the adapter count
            // because both the timer and the listener index dots by page position.
            ImageView[] bannerDots = new ImageView[bannersCount];
            for (int i = 0; i < bannersCount; i++)
            {
                bannerDots[i] = new ImageView(App_Home.this);
                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.inactive_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);

                sliderDotspanel.addView(bannerDots[i], params);
            }

            // Every ten seconds, moves to the next banner and wraps to 0 after the last one; with
            // 3 banners the index goes 0, 1, 2, 0. It then marks only the current dot active.
            // Errors inside a tick are swallowed, so the loop keeps running.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isFinishing() || isDestroyed()) return;
                    handler.postDelayed(this, 10000); //10 SECOND
                    try {
                        if (getShared("videoplay").equals("false")) {
                            bannerCurrent++;
                            if (bannerCurrent == bannersCount) bannerCurrent = 0;
                            bannerViewpager.setCurrentItem(bannerCurrent, true);
                            for (int i = 0; i < bannersCount; i++)
                                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.inactive_dot));
                            bannerDots[bannerCurrent].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.active_dot));
                        }
                    } catch (Exception e) {}
                }
            }, 10000); //10 SECOND

            // Marks the first page at start. With no banners, this index throws and the
            // surrounding catch skips attaching the page listener.
            bannerDots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot));
            bannerViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                // Manual swipes also update the dots and bannerCurrent, so the next timer tick
                // continues from the page the user chose.
                @Override
                public void onPageSelected(int position)
                {
                    for (int i = 0; i < bannersCount; i++) {
                        bannerDots[i].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.inactive_dot));
                    }
                    bannerDots[position].setImageDrawable(ContextCompat.getDrawable(App_Home.this, R.drawable.active_dot));
                    bannerCurrent = position;
                    if (bannerCurrent == bannersCount) bannerCurrent = 0;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
        }
        catch (Exception e) { }

        // When the stored appVersion is higher than this build's version code, the user is told to
        // update, the stored appUrl is opened through a chooser and this screen finishes.
        if(getSharedInt("appVersion")>BuildConfig.VERSION_CODE) {
            sendToast("Please Update App to Latest Version.");

            Uri uri = Uri.parse(getShared("appUrl"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Intent chooser = Intent.createChooser(intent, "");
            startActivity(chooser);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }

        showGames();
    }

    /**
     * Reads the stored gamesjson, which must be an array of objects each carrying the ten string
     * fields read below. A parse error or missing field ends the method and is only logged, and
     * any rows already added stay on screen.
     */
    void showGames()
    {
        try
        {
            JsonArray allgames= new JsonParser().parse(getShared("gamesjson")).getAsJsonArray();
            count=allgames.size();
            for(int a=0;a<count;a++) {
                JsonObject games = allgames.get(a).getAsJsonObject();
                lotteryIds.add(games.get("Lottery_Id").getAsString());
                lotteryNames.add(games.get("Lottery_Name").getAsString());
                bettingStartTimes.add(games.get("BettingTimeF").getAsString());
                bettingEndTimes.add(games.get("BettingTimeT").getAsString());
                resultTimes.add(games.get("ResultTime").getAsString());
                times.add(games.get("time").getAsString());
                activeStatuses.add(games.get("active").getAsString());
                endTimes.add(games.get("endt").getAsString());
                startTimes.add(games.get("startt").getAsString());
                results.add(games.get("Result").getAsString());
            }

            // First pass: strips " FR", " Fr", " SR" and " Sr" to get a base name. Each new base
            // name is recorded with both slots pointing at its first game. Example: "Alpha FR" at
            // 0 and "Alpha SR" at 1 give base "Alpha" with frid "0" and srid "0" after this pass.
            for(int a=0;a<count;a++) {
                String gname=lotteryNames.get(a).replace(" FR","").replace(" Fr","").replace(" SR","").replace(" Sr","");
                if(!gamenames.contains(gname)) {
                    gamenames.add(gname);
                    frid.add(a+"");
                    srid.add(a+"");
                }
            }

            // Second pass: a name containing " FR" in any case overwrites frid, and one containing
            // " SR" overwrites srid, with the last match winning. In the example this ends with
            // frid "0" and srid "1". A base name with only one variant keeps that game in both
            // slots, so the row shows it twice.
            for(int a=0;a<count;a++) {
                String gname=lotteryNames.get(a).replace(" FR","").replace(" Fr","").replace(" SR","").replace(" Sr","");
                if(gamenames.contains(gname)) {
                    int index=gamenames.indexOf(gname);
                    if(lotteryNames.get(a).toUpperCase().contains(" FR")) frid.set(index,a+"");
                    else if(lotteryNames.get(a).toUpperCase().contains(" SR")) srid.set(index,a+"");
                }
            }

            // From here on, count is the number of grouped rows, not the number of games.
            count=gamenames.size();
            final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll=findViewById(R.id.linearLayout);
            Typeface fontbold= Typeface.createFromAsset(getAssets(),"fontbold.ttf");
            Typeface fontnormal= Typeface.createFromAsset(getAssets(),"font.ttf");

            // With no games, the holiday text is shown and the loop adds nothing. Otherwise the
            // loading text is hidden once rows are added.
            if(count==0) tv(R.id.loading).setText("Today Is Holiday");
            View[] row= new View[count];
            for(int i=0;i<count;i++) {
                row[i] = inflater.inflate(R.layout.gamelists, null);
                TextView gamename = row[i].findViewById(R.id.gamename);
                gamename.setTypeface(fontbold);
                TextView gametime = row[i].findViewById(R.id.gametime);
                gametime.setTypeface(fontnormal);
                TextView resulttime = row[i].findViewById(R.id.resulttime);
                resulttime.setTypeface(fontnormal);
                TextView gametime2 = row[i].findViewById(R.id.gametime2);
                gametime2.setTypeface(fontnormal);
                TextView resulttime2 = row[i].findViewById(R.id.resulttime2);
                resulttime2.setTypeface(fontnormal);
                TextView play = row[i].findViewById(R.id.play);
                play.setTypeface(fontnormal);
                TextView play2 = row[i].findViewById(R.id.play2);
                play2.setTypeface(fontnormal);

                // The left half of each row shows the FR game at index, and the right half shows
                // the SR game at srgameIndex.
                int index=Integer.parseInt(frid.get(i));
                int srgameIndex=Integer.parseInt(srid.get(i));

                gamename.setText(Html.fromHtml(gamenames.get(i) + ""));

                gametime.setText(Html.fromHtml(bettingStartTimes.get(index) + " - " + bettingEndTimes.get(index)));
                gametime2.setText(Html.fromHtml(bettingStartTimes.get(srgameIndex) + " - " + bettingEndTimes.get(srgameIndex)));

                // Status "1" makes the button playable, except for demo accounts, which always
                // take the closed branch.
                if (activeStatuses.get(index).equals("1") && !(getShared("Username").startsWith("Demo_Account"))) {
                    play.setText(Html.fromHtml("<b>PLAY NOW"));
                    play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Green)));
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Copies the chosen game's id, betting window, upper-cased name
                                // and endt/startt values into shared storage, then opens
                                // Play_Choice and finishes this screen. No extras are put on the
                                // intent.
                                putShared("gameid", lotteryIds.get(index));
                                putShared("PlayStartTime", bettingStartTimes.get(index));
                                putShared("PlayEndTime", bettingEndTimes.get(index));
                                putShared("gamename", lotteryNames.get(index).toUpperCase());
                                putShared("endt", endTimes.get(index).toUpperCase());
                                putShared("startt", startTimes.get(index).toUpperCase());
                                Intent intent = new Intent(getApplicationContext(), Play_Choice.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else
                {
                    // Statuses "3", "4" and "5" set a label, a colour and a toast message. Any
                    // other status shows the game's result and its result time and leaves the
                    // message empty, so tapping the button then does nothing.
                    String message="";
                    if(activeStatuses.get(index).equals("3")) {
                        play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Red)));
                        play.setText(Html.fromHtml("<b>SUNDAY HOLIDAY"));
                        message="Bettings closed on Sunday, Please comeback tomorrow";
                    }
                    else if(activeStatuses.get(index).equals("4")) {
                        play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Red)));
                        play.setText(Html.fromHtml("<b>TODAY HOLIDAY"));
                        message="Today is Holiday, Please comeback tomorrow";
                    }
                    else if(activeStatuses.get(index).equals("5")) {
                        play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Orange)));
                        play.setText(Html.fromHtml("<b>OPENS SOON"));
                        message="Game Opens at "+bettingStartTimes.get(index)+", Stay Tuned";
                    }
                    else {
                        play.setText(results.get(index));
                        play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                        vtv(row[i].findViewById(R.id.resulttime)).setText("Result : " + resultTimes.get(index));
                    }
                    String finalMessage = message;
                    (row[i].findViewById(R.id.play)).setOnClickListener(t -> {if(!finalMessage.equals("")) sendToast(finalMessage);});
                }

                // Repeats the same status handling for the SR half, using srgameIndex; only the
                // opening-soon message wording differs.
                if (activeStatuses.get(srgameIndex).equals("1") && !(getShared("Username").startsWith("Demo_Account"))) {
                    play2.setText(Html.fromHtml("<b>PLAY NOW"));
                    play2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Green)));
                    play2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                putShared("gameid", lotteryIds.get(srgameIndex));
                                putShared("PlayStartTime", bettingStartTimes.get(srgameIndex));
                                putShared("PlayEndTime", bettingEndTimes.get(srgameIndex));
                                putShared("gamename", lotteryNames.get(srgameIndex).toUpperCase());
                                putShared("endt", endTimes.get(srgameIndex).toUpperCase());
                                putShared("startt", startTimes.get(srgameIndex).toUpperCase());
                                Intent intent = new Intent(getApplicationContext(), Play_Choice.class);
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Transport Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else {
                    String message="";
                    if(activeStatuses.get(srgameIndex).equals("3")) {
                        play2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Red)));
                        play2.setText(Html.fromHtml("<b>SUNDAY HOLIDAY"));
                        message="Bettings closed on Sunday, Please comeback tomorrow";
                    }
                    else if(activeStatuses.get(srgameIndex).equals("4")) {
                        play2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Red)));
                        play2.setText(Html.fromHtml("<b>TODAY HOLIDAY"));
                        message="Today is Holiday, Please comeback tomorrow";
                    }
                    else if(activeStatuses.get(srgameIndex).equals("5")) {
                        play2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Orange)));
                        play2.setText(Html.fromHtml("<b>OPENS SOON"));
                        message="Game Opens at "+bettingStartTimes.get(srgameIndex)+", Please Wait";
                    }
                    else {
                        play2.setText(results.get(srgameIndex));
                        play2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                        vtv(row[i].findViewById(R.id.resulttime2)).setText("Result : " + resultTimes.get(srgameIndex));
                    }
                    String finalMessage = message;
                    (row[i].findViewById(R.id.play2)).setOnClickListener(t -> {if(!finalMessage.equals("")) sendToast(finalMessage);});
                }

                // Demo accounts see results and result times in both halves, replacing the labels
                // set above. Their buttons keep the toast listeners from the closed branch.
                if(getShared("Username").startsWith("Demo_Account")) {
                    play.setText(results.get(index));
                    play.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    play2.setText(results.get(srgameIndex));
                    play2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    vtv(row[i].findViewById(R.id.resulttime)).setText("Result : " + resultTimes.get(index));
                    vtv(row[i].findViewById(R.id.resulttime2)).setText("Result : " + resultTimes.get(srgameIndex));
                }

                ll.addView(row[i]);
                tv(R.id.loading).setVisibility(View.GONE);
            }
        }
        catch (Exception e) { try { Log.e("ERROR","LINE "+ e.getStackTrace()[0] +" : "+e.getMessage()); }
                                catch (Exception r) { Log.e("ERROR","LINE "+ r.getStackTrace()[0] +" : "+r.getMessage()); } }
    }

    /**
     * Back asks to confirm exiting instead of leaving this screen.
     */
    @Override
    public void onBackPressed()
    {
        alert_quit();
    }

    void alert_quit()
    {
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
            .setTitle("Exit").setMessage("Do you want to exit the application ?").setCancelable(true)
            .setPositiveButton("Yes", (dialog, id) ->
            {
                // Stores quit as "true" before closing every activity in the task. Cancelling the
                // dialog keeps the app open.
                putShared("quit","true");
                finishAffinity();
            }).show();
    }

    /**
     * Full-width dialog with a transparent background. For new users (newuser "Y"), the message is
     * replaced with the welcome-offer text. Yes opens Coin_QR_Offline, and No only dismisses.
     */
    void show_dialog_lowbalance()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lowbalance);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        if(getShared("newuser").equals("Y")) {
            TextView tv = dialog.findViewById(R.id.message);
            tv(tv).setText(Html.fromHtml("Your balance is running low, Please recharge to continue placing bids."+
                    "<br><br><b>WELCOME OFFER</b> : Now Deposit And Play @ Just 100"));
        }

        (dialog.findViewById(R.id.yes)).setOnClickListener((v) -> {dialog.dismiss(); startActivityFade(Coin_QR_Offline.class);});
        (dialog.findViewById(R.id.no)).setOnClickListener((v) -> dialog.dismiss());

        // Copies the window's current attributes, then applies full width and content height once
        // the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
