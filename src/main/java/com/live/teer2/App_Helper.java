/*
 * Activity whose instance and static methods bundle the app's shared plumbing: stored preferences,
 * one Volley request queue, screen switches with transition animations, toasts and snackbars, date
 * and time string conversion, cached images, local and push notifications, and sharing. onCreate
 * must run at least once before any static helper is used, because it assigns the static mPrefs,
 * mEditor, mRequestQueue and contextOfApplication that putShared, getShared, Volley_DELETEBID and
 * Send_Push_Notification read. Server addresses are not constants here; they are read from
 * preferences under keys such as SECURED_SERVER_11 and HOST. Clicks go through action, which maps
 * view ids to screen switches, dial or share intents and logout.
 */
package com.live.teer2;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;
import org.json.JSONTokener;

public class App_Helper extends AppCompatActivity {

    /**
     * One shared Gson instance, used to parse the banner list and to serialize network error
     * responses for logging.
     */
    static Gson gson = new Gson();
    /**
     * Created on the first onCreate and then reused, so every instance queues requests on the same
     * queue.
     */
    static RequestQueue mRequestQueue;

    /**
     * Built in onCreate from the package name plus the stored Phone value as the referrer; it
     * stays null until an onCreate has run.
     */
    public static String GOOGLE_PLAY_LINK;

    /**
     * Topic strings in /topics/ form, usable as a push target in place of a device token.
     */
    public static String UA_ALL = "/topics/ALLNT2",
            UA_ACTIVE = "/topics/ACTIVENT2",
            UA_LOWB = "/topics/LOWBNT2",
            UA_RESULTS = "/topics/RESULTS",
            UA_ADMIN = "/topics/ADMINNT2";

    /**
     * These are preference keys, not addresses: getShared(SECURED_SERVER_11) and getShared(HOST)
     * return the base server addresses that the request and download helpers prepend to their
     * paths.
     */
    public static String SECURED_SERVER_11 = "SECURED_SERVER_11",
            HOST = "hostname";

    /**
     * Application context kept statically so code without an activity can reach it through
     * getContextOfApplication; assigned in onCreate.
     */
    public static Context contextOfApplication;

    /**
     * Static editor and preferences over the "label" file, both assigned in onCreate; every static
     * preference helper dereferences them, so calling one before any onCreate throws a
     * NullPointerException.
     */
    static SharedPreferences.Editor mEditor;
    static SharedPreferences mPrefs;

    /**
     * Last toast shown by the instance sendToast, kept so the next toast or a screen switch can
     * cancel it.
     */
    Toast toastMessage;

    /**
     * Inflates the main layout and colours the system bars, then sets the statics;
     * GOOGLE_PLAY_LINK comes last because it calls getShared, which needs mPrefs assigned just
     * above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.White));
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        // The light navigation bar flag draws dark navigation icons so they stay visible on the
        // white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        contextOfApplication = getApplicationContext();

        // The null guard keeps one queue per process, and the application context keeps the queue
        // from holding on to this activity.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        mPrefs = getSharedPreferences("label", 0);
        mEditor = mPrefs.edit();

        GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + getShared("Phone");

    }

    /**
     * Click handler that compares the clicked view by identity against each id in turn, so only
     * the first matching branch runs; an id missing from the current layout yields null and never
     * matches a real view.
     */
    public void action(View view) {
        if (view == findViewById(R.id.nav1)) {

            // ACTION_DIAL opens the dialer prefilled with the stored comp_whatsapp number without
            // placing the call.
            Uri uri = Uri.parse("tel:" + getShared("comp_whatsapp"));
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);

        } else if (view == findViewById(R.id.nav3)) {

            whatsAppShare("Hello, Admin");

        } else if (view == findViewById(R.id.refresh)) {
            sendToast("Refreshing...");
            // Empties the stored Splash_Cache value before the splash screen opens again, so it
            // starts from an empty cache.
            putShared("Splash_Cache", "");
            startActivityFade(App_Splash.class);

        } else if (view == findViewById(R.id.home)) {

            startActivityFade(App_Home.class);

        } else if (view == findViewById(R.id.buy)) {

            startActivityFade(Coin_QR_Offline.class);

        } else if (view == findViewById(R.id.top_ll3)) {

            startActivityFade(Coin_QR_Offline.class);

        } else if (view == findViewById(R.id.offers)) {

            startActivityFade(Coin_Offers.class);

        } else if (view == findViewById(R.id.profile)) {

            startActivityFade(Auth_MyProfile.class);

        } else if (view == findViewById(R.id.playh)) {

            startActivityFade(Play_History.class);

        } else if (view == findViewById(R.id.resulth)) {

            startActivityFade(ResultHistory.class);

        } else if (view == findViewById(R.id.winh)) {

            // App_Passbook is opened with the preference passbook set to "2" for this entry and to
            // "0" for the buy entry below.
            putShared("passbook", "2");
            startActivityFade(App_Passbook.class);

        } else if (view == findViewById(R.id.buyh)) {

            putShared("passbook", "0");
            startActivityFade(App_Passbook.class);

        } else if (view == findViewById(R.id.refer)) {

            startActivityFade(App_ReferEarn.class);

        } else if (view == findViewById(R.id.withdrawpoints)) {

            startActivityFade(Coin_Withdraw.class);

        } else if (view == findViewById(R.id.how)) {

            // This variant leaves the current screen running beneath the new one, so Back returns
            // here.
            startActivityFadeNF(App_How.class);

        } else if (view == findViewById(R.id.rates)) {

            startActivityFade(Play_GameRates.class);

        } else if (view == findViewById(R.id.support)) {

            whatsAppShare("Hello Admin, I Need Your Help");

        } else if (view == findViewById(R.id.cmplaint)) {

            Uri uri = Uri.parse("tel:" + getShared("cmp_number"));
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);

        } else if (view == findViewById(R.id.share)) {

            // The referral code goes to the clipboard before the share chooser opens, so it can be
            // pasted even if sharing is cancelled.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
            clipboard.setPrimaryClip(clip);

            sendToast("Referral Code Copied Succesfully");

            // Assembled from stored coinsregister, ownrefcode, appUrl and comp_whatsapp values; a
            // missing value leaves a gap rather than failing, since getShared defaults to "".
            shareText("\uD83D\uDE80Get *₹" + getShared("coinsregister") + "* for Joining *ONLINE TEER* with my Refer code *" + getShared("ownrefcode") + "* !!! \uD83D\uDE80\n\n" +
                    "Download the app: " + getShared("appUrl") + "\n\n" +
                    "Recharge with minimum *₹100* and start winning.\n\n" +
                    "You will get upto *50%* extra coins on recharge and withdraw charges is *ZERO*.\n\n" +
                    "If you have any doubts contact their official whatsapp number: https://wa.me/91" + getShared("comp_whatsapp"));

        } else if (view == findViewById(R.id.logout)) {

            // Phone and password are read before the clear and written back after it, so they
            // survive while every other stored value is wiped.
            String phone = mPrefs.getString("Phone", ""),
                    password = mPrefs.getString("password", "");

            mEditor.clear().apply();

            mEditor.putString("Phone", phone).apply();
            mEditor.putString("password", password).apply();

            // finishAffinity closes every activity in this task, so the splash screen starts a
            // fresh stack.
            finishAffinity();
            startActivityFade(App_Splash.class);

        }
    }


    /**
     * Sends a GET asking the server to delete the bids in bidIds, identified by the stored userID
     * and password; bidIds is appended without encoding, so the caller must pass URL-safe text.
     */
    void Volley_DELETEBID(String bidIds) {
        // Shown before the request is queued, so it appears even when the request later fails.
        sendToast("Deleted");

        String url = getShared(SECURED_SERVER_11) + "deleteBid.php?a=" + Uri.encode(getShared("userID")) + "&b=" + bidIds + "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject j = new JSONObject(new JSONTokener(response));

                // The balance is stored whatever the status; if the response has no balance field,
                // the exception skips both this and the navigation below.
                putShared("Balance", j.get("balance").toString());

                // hasWindowFocus keeps a late response from navigating when this screen is no
                // longer in front.
                if (j.get("status").toString().equals("true") && hasWindowFocus())
                    startActivityFade(Play_Choice.class);

            } catch (Exception e) {
                // Parse failures are only logged with their first stack frame; the user sees a
                // toast only for network errors.
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        }, error -> sendToast("Network Error, Please Try Again"));
        mRequestQueue.add(stringRequest);


    }


    /**
     * Shows an image from the app's internal files directory when it is cached there, otherwise
     * downloads it into that directory first; exceptions are swallowed, so a bad name leaves the
     * view unchanged.
     */
    public static void Server_loadImage(Context context, String fileName, ImageView imageView) {
        try {
            File file = new File(context.getFilesDir().toString() + "/" + fileName);
            if (file.exists())
                Glide.with(context).load(file).into(imageView);
            else
                Server_downloadImage(context, fileName, imageView);
        } catch (Exception e) {
        }
    }

    public static void Server_downloadImage(Context context, String fileName, ImageView imageView) {
        // Saves HOST/TEER_ASSETS/fileName under the same name in the files directory, so the next
        // Server_loadImage call finds it locally.
        AndroidNetworking.download(getShared(HOST) + "/TEER_ASSETS/" + fileName, context.getFilesDir().getPath(), fileName)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Loads from the same path that Server_loadImage checks, keeping the
                        // download and the cache lookup consistent.
                        Glide.with(context).load(context.getFilesDir().toString() + "/" + fileName).into(imageView);
                    }

                    // A failed download is ignored and the ImageView keeps its current content.
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }


    /**
     * Each view helper below stores what it finds in its matching field and returns it, so the
     * field holds only the most recent lookup.
     */
    DrawerLayout drawerLayout;

    DrawerLayout dl(int id) {
        drawerLayout = findViewById(id);
        return drawerLayout;
    }

    TextView textView;

    TextView tv(int id) {
        textView = findViewById(id);
        return textView;
    }

    TextView tv(TextView tv) {
        textView = tv;
        return textView;
    }

    /**
     * Also forces the view visible; an id that is not in the layout gives null, and this call then
     * throws.
     */
    TextView vtv(int id) {
        textView = findViewById(id);
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    TextView vtv(TextView tv) {
        textView = tv;
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    CardView cardView;

    CardView cv(int id) {
        cardView = findViewById(id);
        return cardView;
    }

    CardView cv(CardView cv) {
        cardView = cv;
        return cardView;
    }

    EditText editText;

    EditText edt(int id) {
        editText = findViewById(id);
        return editText;
    }

    EditText edt(EditText et) {
        editText = et;
        return editText;
    }

    ImageView imgview;

    ImageView imv(int id) {
        imgview = findViewById(id);
        return imgview;
    }

    ImageView imv(ImageView iv) {
        imgview = iv;
        return imgview;
    }

    Spinner spinner;

    Spinner sp(int id) {
        spinner = findViewById(id);
        return spinner;
    }

    Button button;

    Button btn(int id) {
        button = findViewById(id);
        return button;
    }

    CheckBox checkBox;

    CheckBox chk(int id) {
        checkBox = findViewById(id);
        return checkBox;
    }

    ViewStub viewStub;

    /**
     * Re-created on each date_dialog call, then filled in by the picker listener.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Opens a date picker on today and writes the chosen date into editText_param in the toFormat
     * pattern, for example "dd/MM/yyyy".
     */
    public void date_dialog(EditText editText_param, String toFormat) {

        // Reset so the picker opens on the current date instead of the one picked last time.
        myCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Locale.US keeps digits and month names in Latin form whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat(toFormat, Locale.US);

            editText_param.setText(sdf.format(myCalendar.getTime()));
        };

        new DatePickerDialog(App_Helper.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Indexed 0 to 11, the same as Calendar.MONTH values.
     */
    String[] monthNames = new String[]{"January", "Febraury", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    /**
     * Parses three HH:mm:ss strings onto the same day and returns true only when between is
     * strictly after start and strictly before end; start 10:00:00 and end 12:00:00 give true for
     * 11:30:00 but false for 10:00:00 or 12:00:00. A window crossing midnight, such as 22:00:00 to
     * 02:00:00, never matches, and any parse failure returns false.
     */
    public static boolean inbetween_time(String start, String end, String between) {

        try {

            String pattern = "HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);

            Date date1 = sdf.parse(start);
            Date date2 = sdf.parse(end);
            Date date3 = sdf.parse(between);

            return date1.before(date3) && date2.after(date3);

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Formats the current moment in the given pattern with the default locale and time zone.
     */
    public static String genDate(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * Maps a number to 30000000000000 minus itself, so applying it twice returns the input:
     * "29999999999000" gives "1000", and "1000" gives "29999999999000". Non-numeric input throws
     * NumberFormatException.
     */
    public static String genDateEncDec(String value) {
        return (30000000000000L - Long.parseLong(value)) + "";
    }

    /**
     * Rearranges a yyyy-MM-dd prefix into dd/MM/yyyy by fixed character positions; input shorter
     * than ten characters throws StringIndexOutOfBoundsException.
     */
    public static String indate(String date) {
        return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
    }

    /**
     * Reverse of indate, dd/MM/yyyy to yyyy-MM-dd by position; input that is too short returns ""
     * instead of throwing.
     */
    public String outdate(String date) {

        try {
            return date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Converts a 24-hour HH:mm string to 12-hour form: "13:05:00" gives "1:05 PM", "00:30" gives
     * "12:30 AM", "12:15" gives "12:15 PM". Only the first five characters are used, so seconds
     * are dropped.
     */
    public static String intime(String time) {

        int hr = Integer.parseInt(time.substring(0, 2));
        String suffix;
        if (hr > 11) {
            suffix = "PM";
            hr = hr - 12;
        } else
            suffix = "AM";
        // Covers both midnight (hour 0) and noon (12 minus 12), which are both shown as 12.
        if (hr == 0) hr = 12;

        return hr + time.substring(2, 5) + " " + suffix;
    }

    /**
     * Pads one leading zero below 10, so "7" becomes "07" and "12" is unchanged; non-numeric input
     * throws NumberFormatException.
     */
    public String ch0(String number) {
        if (Integer.parseInt(number) < 10)
            number = "0" + number;
        return number;
    }

    /**
     * Turns the Y, R and N codes into an opening font tag plus a label for HTML rendering. The
     * order matters because each replace scans the earlier output, and each inserted word avoids
     * the uppercase letters still to be replaced.
     */
    public String tr_status(String status) {
        return status.replace("Y", "<font color=#008000>Success").replace("R", "<font color=#0000ff>Pending").replace("N", "<font color=#ff1100>Rejected");
    }

    /**
     * Sticky immersive full screen: the bars are hidden, come back briefly on a swipe, and the
     * layout is sized as if they were hidden so content does not jump.
     */
    public void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * color is a colour resource id, resolved to an ARGB value before tinting.
     */
    public void setTint(ImageView view, int color) {
        view.setColorFilter(ContextCompat.getColor(getApplicationContext(), color));
    }


    public static Context getContextOfApplication() {
        return contextOfApplication;
    }


    /**
     * apply writes to disk asynchronously, but reads through mPrefs see the new value at once.
     */
    public static void putShared(String label, String value) {
        mEditor.putString(label, value).apply();
    }

    public static String getShared(String label, String value) {
        return mPrefs.getString(label, value);
    }

    public static String getShared(String label) {
        return mPrefs.getString(label, "");
    }

    /**
     * Values are stored as strings; a missing key parses the default "0", and a non-numeric stored
     * value throws NumberFormatException.
     */
    public static int getSharedInt(String label) {
        return Integer.parseInt(mPrefs.getString(label, "0"));
    }

    public static int getSharedInt(String label, String value) {
        return Integer.parseInt(mPrefs.getString(label, value));
    }

    /**
     * commit writes synchronously, unlike apply elsewhere; this also wipes the Phone and password
     * values that logout keeps.
     */
    public static void removeAll() {
        mEditor.clear().commit();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds BannersModel
     * objects instead of maps.
     */
    public static List<BannersModel> stringToBannersModel(String json) {
        return gson.fromJson(json, new TypeToken<List<BannersModel>>() {
        }.getType());
    }


    /**
     * Long snackbar anchored to the activity's content root rather than to the passed view.
     */
    public void sendSnackBarL(String message, View principalView) {

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.show();

    }

    /**
     * Short snackbar anchored to the given view, which has to be attached to a window.
     */
    public void sendSnackBarS(String message, View principalView) {

        Snackbar snackbar = Snackbar.make(principalView, message, Snackbar.LENGTH_SHORT);
        snackbar.show();

    }

    /**
     * The static variant keeps no reference, so earlier toasts are not cancelled.
     */
    public static void sendToast(Context context, String text) {
        Toast toastMsg = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toastMsg.show();
    }

    /**
     * Cancels the previous toast so rapid calls show only the latest instead of queueing.
     */
    public void sendToast(String text) {
        if (toastMessage != null)
            toastMessage.cancel();
        toastMessage = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toastMessage.show();
    }

    public void cancelToast() {
        if (toastMessage != null)
            toastMessage.cancel();
    }


    /**
     * Both log helpers use error level, so their output shows under default log filters.
     */
    static void log(String text) {
        Log.e("LOG", text);
    }

    void log(String tag, String text) {
        Log.e(tag, text);
    }


    /**
     * Posts a local notification with HTML title and description that opens App_Splash when
     * tapped. It first fetches imageUri as a big picture; if that throws, including for a null uri
     * or a failed fetch, it falls back to the launcher icon as the large icon. The outer catch
     * silently swallows any other failure.
     */
    public static void Send_Notification(Context context, String title, String description, Uri imageUri) {

        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // OREO Changes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id has to match the "my_channel" passed to both builders; creating a
                // channel that already exists changes nothing.
                NotificationChannel notificationChannel = new NotificationChannel("my_channel", "Notifications", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Click Tap on Notification will open the app
            Intent intent = new Intent(context, App_Splash.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // Every notification targets the same intent with request code 0, so they all share
            // one pending intent.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);


            // try-with-resources closes the stream; if the data cannot be decoded, decodeStream
            // returns null and the big picture is posted empty instead of falling back.
            try (InputStream in = new URL(imageUri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .setContentTitle(Html.fromHtml(title))
                        .setAutoCancel(true) // Dismiss the notification when tapped
                        .setSound(notificationSound) // Default notification sound
                        .setContentText(Html.fromHtml(description));

                builder.setContentIntent(resultPendingIntent); // Open the splash screen on click of notification

                // A random id from 0 to 9998 lets notifications stack; a repeated id replaces the
                // earlier one.
                notificationManager.notify(new Random().nextInt(9999), builder.build()); // To display the notification
            } catch (Exception e) {
                // The fallback loads the launcher icon at 100 by 100 asynchronously and posts the
                // notification only once the bitmap is ready.
                Glide.with(context).asBitmap().load(R.drawable.ic_launcher).fitCenter().into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setLargeIcon(resource)
                                .setContentTitle(Html.fromHtml(title))
                                .setAutoCancel(true) // Dismiss the notification when tapped
                                .setSound(notificationSound) // Default notification sound
                                .setContentText(Html.fromHtml(description));

                        builder.setContentIntent(resultPendingIntent); // Open the splash screen on click of notification

                        notificationManager.notify(new Random().nextInt(9999), builder.build()); // To display the notification
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds the body {"message":{"token":...,"notification":{title, body, image}}} and POSTs it
     * on the shared queue. The first argument always goes under "token". The endpoint is read from
     * the system property teer.push, with a built-in default.
     */
    public void Send_Push_Notification(String device_token_or_condition, String title, String message, String image) {

        try {

            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", message);
            notification.put("image", image);

            JSONObject message_ = new JSONObject();
            message_.put("token", device_token_or_condition);
            message_.put("notification", notification);


            JSONObject mainObject = new JSONObject();
            mainObject.put("message", message_);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, System.getProperty("teer.push", "https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send"), mainObject, response -> {
            },
                    error -> {

                        // networkResponse is null when no response arrived, for example on a
                        // timeout, and "null" is then logged.
                        log(gson.toJson(error.networkResponse));
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {

                    // Headers are built per request, so the bearer value is read from stored
                    // FCM_KEY at send time.
                    Map<String, String> header = new HashMap<>();
                    header.put("Content-Type", "application/json; UTF-8");

                    header.put("Authorization", "Bearer " + getShared("FCM_KEY"));
                    return header;
                }
            };
            mRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            log(e.getMessage());
        }

    }


    /**
     * Cancels any pending toast, opens the target and finishes this screen so Back will not return
     * to it; overridePendingTransition after these calls applies the fade to this switch.
     */
    public void startActivityFade(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeft(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Unlike the other Class-based variants, this one leaves a pending toast showing.
     */
    public void startActivityRight(Class activity) {
        startActivity(new Intent(getApplicationContext(), activity));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void startActivityTop(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Uses the same slide-from-right animation as the Right variants.
     */
    public void startActivityBottom(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * The NF variants do not finish, so this activity stays beneath the new one.
     */
    public void startActivityFadeNF(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeftNF(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startActivityRightNF(Class activity) {
        cancelToast();

        startActivity(new Intent(getApplicationContext(), activity));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * The Intent variants take a prepared intent, for example one carrying extras, and none of
     * them cancels a pending toast.
     */
    public void startActivityFade(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeft(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startActivityRight(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void startActivityRightNF(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void startActivityFadeNF(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeftNF(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startActivityTop(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void startActivityBottom(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * Closes with a fade instead of the default closing animation.
     */
    public void Finish() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Opens the URI in any app that handles it; when none exists, a toast is shown instead of
     * crashing.
     */
    public void gotoUrl(String s) {
        Uri uri = Uri.parse(s);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            sendToast("No Supported Browsers Installed");
        }
    }

    /**
     * Builds a chat link to the stored comp_whatsapp number with 91 prepended, prefilled with the
     * stored Username and Phone above the message; Uri.encode escapes the spaces and newlines.
     */
    public void whatsAppShare(String message) {
        gotoUrl("https://wa.me/91" + getShared("comp_whatsapp") + "?text=" + Uri.encode(getShared("Username") + "\n" + getShared("Phone") + "\n\n" + message));
    }

    public void shareText(String text) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        shareIntent.setType("text/plain");

        // createChooser shows the app picker every time, even when a default app is set.
        startActivity(Intent.createChooser(shareIntent, "Select App to share"));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label "label" is only a description; the copied content is text.
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);

        sendToast("Copied Succesfully");
    }


}
