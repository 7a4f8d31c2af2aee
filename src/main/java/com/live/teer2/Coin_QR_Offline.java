/*
 * Runs the manual coin deposit screen: instructions, three copyable UPI ids, a QR image from the
 * HOST address, and the same offer rows as the offers screen. Copying an id opens a dialog with
 * shortcuts to payment apps. Picking an offer only fills the amount field. RequestCoins reads that
 * field and the transaction id field, validates them and sends a GET to addPointsM.php, reporting
 * the outcome by toast and notifications. The QR download goes through a storage permission
 * request, whose answer arrives in onRequestPermissionsResult.
 */
package com.live.teer2;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Coin_QR_Offline extends App_Helper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_points_offline);
        // The instruction text is HTML held in shared storage under offline_text.
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("offline_text")));
        findViewById(R.id.back).setOnClickListener(view -> goback());
        findViewById(R.id.trouble).setOnClickListener(view -> whatsAppShare("Hi, I am requesting coins."));
        tv(R.id.copyupi1).setText(getShared("copyupi1"));
        tv(R.id.copyupi2).setText(getShared("copyupi2"));
        tv(R.id.copyupi3).setText(getShared("copyupi3"));
        // The three copy handlers differ only in the shared key they copy. Each copies the id,
        // then opens the payment-app dialog, and any failure is swallowed without a message.
        findViewById(R.id.copyupi1b).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copyupi1"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
                show_dialog_payment();
            }catch (Exception e){}
        });
        findViewById(R.id.copyupi2b).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copyupi2"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
                show_dialog_payment();
            }catch (Exception e){}
        });
        findViewById(R.id.copyupi3b).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copyupi3"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
                show_dialog_payment();
            }catch (Exception e){}
        });
        // The a query value from genDate changes the URL whenever it changes, so Glide, which
        // caches by URL, fetches a fresh QR instead of reusing an older copy; a failed load shows
        // the launcher icon.
        Glide.with(this)
                .load(getShared(HOST)+"TEER_ASSETS/QR.jpg?a="+genDate("MMddHHmm"))
                .error(R.drawable.ic_launcher)
                .into(imv(R.id.qr));
        findViewById(R.id.downloadqr).setOnClickListener(view -> {
            // The download uses the bare URL without the a parameter, so the saved file name is
            // the last path segment, QR.jpg.
            downloadImage(getShared(HOST)+"TEER_ASSETS/QR.jpg");
        });
        findViewById(R.id.request).setOnClickListener(view -> RequestCoins());
        showOffers();
    }

    /**
     * Set only by downloadImage on versions before Android 10, and read by
     * onRequestPermissionsResult.
     */
    String pendingDownload;

    void downloadImage(String url){
        // The permission is requested on every version; request code 5 is what
        // onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        // Before Android 10 the public folder needs the permission: the download waits for its answer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) downloadFile(url);
        else pendingDownload = url;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 5 with a waiting URL starts the download; a denial or an empty
        // result array does nothing. On Android 10 and above pendingDownload stays null, so
        // answering the prompt does not start a second download.
        if (requestCode == 5 && pendingDownload != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            downloadFile(pendingDownload);
    }

    void downloadFile(String url){
        sendToast("Downloading...");
        // Takes the text after the last slash, e.g. .../TEER_ASSETS/QR.jpg gives QR.jpg.
        String file_name = url.substring(url.lastIndexOf("/") + 1);
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        // The target is the public Pictures folder joined with that file name.
        File f1 = new File(destination + "/" + file_name);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(file_name)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(f1))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns at once; progress and completion appear only in the system notification,
        // with no callback here.
        downloadManager.enqueue(request);
    }

    void showOffers() {
        try {
            // As on the offers screen, the placeholder stays visible unless at least one row is
            // added.
            tv(R.id.loading).setText("No Offers Found");
            JsonArray jsonArray = new JsonParser().parse(getShared("Offers")).getAsJsonArray();
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout container = findViewById(R.id.ntcontainer);
            Typeface face = Typeface.createFromAsset(getAssets(), "font.ttf");
            View[] allviews = new View[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject object = jsonArray.get(i).getAsJsonObject();
                allviews[i] = inflater.inflate(R.layout.offers, null);
                ((TextView) allviews[i].findViewById(R.id.cnt1)).setTypeface(face);
                TextView price = allviews[i].findViewById(R.id.cnt2);
                price.setTypeface(face);
                TextView getamt = allviews[i].findViewById(R.id.cnt3);
                getamt.setTypeface(face);
                TextView buy = allviews[i].findViewById(R.id.buy);
                buy.setTypeface(face);
                // Float division: offeramt 100 and offervalue 500 give 20.0, shown as +20% next to
                // a total of 600.
                float percent = (float) Integer.parseInt(object.get("offeramt").getAsString())/Integer.parseInt(object.get("offervalue").getAsString())*100;
                buy.setText("BUY @ "+object.get("offervalue").getAsString());
                price.setText(Html.fromHtml(object.get("offervalue").getAsString()));
                getamt.setText(Html.fromHtml((Integer.parseInt(object.get("offeramt").getAsString()) + Integer.parseInt(object.get("offervalue").getAsString())) + " <b><font color=#2196F3>(+"+fix(percent)+"%)"));
                allviews[i].findViewById(R.id.buy).setOnClickListener(view -> {
                    try {
                        sendToast("Connecting...");
                        // Here an offer only fills the deposit amount field col2 with its price;
                        // nothing is sent until the request button runs RequestCoins.
                        edt(R.id.col2).setText(object.get("offervalue").getAsString());
                        sendToast("Complete Payment to get reward");
                    } catch (Exception e) { Log.e("ERROR", e.toString());}
                });
                container.addView(allviews[i]);
                tv(R.id.loading).setVisibility(View.GONE);
            }
        }catch (Throwable e){
            Log.e("ERROR",e.toString());
        }
    }

    void RequestCoins() {
        try {
            String amt = edt(R.id.col2).getText().toString();
            String txn = edt(R.id.col3).getText().toString();
            // Checks run in order: empty amount, non-positive amount, empty transaction id. A
            // non-numeric or out-of-range amount throws from parseInt and reaches the outer catch,
            // which also shows Invalid Amount.
            if (amt.isEmpty()){
                sendToast("Invalid Amount");
                return;
            }else if (Integer.parseInt(amt) <= 0){
                sendToast("Invalid Amount");
                return;
            } else if (txn.isEmpty()){
                sendToast("Invalid Transaction ID");
                return;
            }
            sendToast("Please wait...");
            // The button stays disabled until a response or error arrives, so a second tap cannot
            // send a duplicate request meanwhile.
            findViewById(R.id.request).setEnabled(false);
            // User id, amount, phone and password go through Uri.encode, while the transaction id
            // uses URLEncoder, which writes spaces as + rather than %20. URLEncoder's checked
            // exception would also land in the outer catch.
            String url = getShared(SECURED_SERVER_11) + ("addPointsM.php?a=" + Uri.encode(getShared("userID")) + "&b=" + Uri.encode(amt) + "&c=" + Uri.encode(getShared("Phone"))+"&d="+URLEncoder.encode(txn, "UTF-8")+"&a_p="+Uri.encode(getShared("password")));
            StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    // The button is re-enabled before parsing, so a malformed reply still frees it
                    // and is reported as a network error below.
                    findViewById(R.id.request).setEnabled(true);
                    JSONObject jobj = new JSONObject(new JSONTokener(response));
                    // The server's status field is the string true on success; any other value is
                    // itself the message shown to the user.
                    if (jobj.get("status").toString().equals("true")) {
                        // On success a local notification is posted, the admin gets a push naming
                        // the amount and username, and the screen returns home.
                        Send_Notification(getApplicationContext(), "Deposit Request Taken", "₹"+amt+" will be credited after validating transaction.", null);
                        Send_Push_Notification(App_Helper.UA_ADMIN, "New Deposit Request [NT2]", "₹"+amt + " requested by "+getShared("Username"), "");
                        sendToast("Requested Succesfully");
                        goback();
                    } else {
                        sendToast(jobj.get("status").toString());
                    }
                } catch (Exception e) { sendToast("Network Error, Please Try Again"); }
            }, error -> {
                // Network error: no retry, a deposit request is never sent twice
                findViewById(R.id.request).setEnabled(true);
                sendToast("Network Error, Please Try Again");
            });
            mRequestQueue.add(request);
        } catch (Exception e) { sendToast("Invalid Amount"); }
    }

    // Drops the fractional part of the percentage
    String fix(float p){
        // Same truncation as the offers screen: 20.0 becomes "20.0.", cut at the first dot to
        // "20".
        return (p+".").substring(0, ((p+".").indexOf(".")));
    }

    void show_dialog_payment(){
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_copyupi);
        // Clears the default window background, so only what the dialog layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The minimum deposit shown comes from the shared int minAddAmount.
        tv((TextView) dialog.findViewById(R.id.min)).setText("3. Paste copied UPI/Number and pay the amount. (Min : " + App_Helper.getSharedInt("minAddAmount")+")");
        // Each shortcut launches an installed app by package name through openApp.
        dialog.findViewById(R.id.upiapp1).setOnClickListener(view -> openApp("com.google.android.apps.nbu.paisa.user"));
        dialog.findViewById(R.id.upiapp2).setOnClickListener(view -> openApp("com.phonepe.app"));
        dialog.findViewById(R.id.upiapp3).setOnClickListener(view -> openApp("net.one97.paytm"));
        dialog.findViewById(R.id.upiapp4).setOnClickListener(view ->openApp("com.mobikwik_new"));
        dialog.findViewById(R.id.upiapp5).setOnClickListener(view -> openApp("com.whatsapp"));
        // Copies the dialog window's current attributes, widens them to full width, and applies
        // them once the dialog is showing.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);
    }
    void openApp(String packageName){
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry; the exception startActivity then throws is caught below.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        }catch (Exception e){
            sendToast("App not found / registered");
        }
    }

    void goback(){
        // Leaves for the home screen rather than the previous screen, which may be the offers
        // screen that opened this one.
        startActivityFade(App_Home.class);
    }
    @Override
    public void onBackPressed() {
        goback();
    }
}
