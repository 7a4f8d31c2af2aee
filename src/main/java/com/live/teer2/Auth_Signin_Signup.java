package com.live.teer2;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Auth_Signin_Signup extends App_Helper {
    ProgressDialog progressDialog;
    String c1, c2, c3, c4, c5, c6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            String token = task.getResult();
            putShared("user_fcm_token", token);
        });
        loginPart();
    }

    boolean loginvisible = true;

    void loginPart() {
        loginvisible = true;
        setContentView(R.layout.activity_login);
        edt(R.id.col1).setText(getShared("Phone"));
        edt(R.id.col2).setText(getShared("password"));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Validating...");
        progressDialog.setCancelable(true);

        findViewById(R.id.register).setOnClickListener(view -> {
            registerPart();
        });

        findViewById(R.id.forgot).setOnClickListener(view -> {
            startActivityRight(Auth_Forgot.class);
        });

        findViewById(R.id.wup).setOnClickListener(view -> whatsAppShare("Help me in login"));

        findViewById(R.id.login).setOnClickListener(view -> {
            try {
                String k1 = edt(R.id.col1).getText().toString(), k2 = edt(R.id.col2).getText().toString();
                if (k1.isEmpty() || k1.contains("@") || k1.contains(" ")) {
                    edt(R.id.col1).setError("Please Enter Phone");
                    edt(R.id.col1).requestFocus();
                } else if (k2.isEmpty()) {
                    edt(R.id.col2).setError("Please Enter Password");
                    edt(R.id.col2).requestFocus();
                } else {
                    progressDialog.show();
                    Volley_Login(k1, k2);
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        });
    }

    void registerPart() {
        loginvisible = false;
        setContentView(R.layout.activity_register);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Creating Account...");
        progressDialog.setCancelable(true);

        findViewById(R.id.login).setOnClickListener(view -> {
            loginPart();
        });

        findViewById(R.id.cnt2).setOnClickListener(view -> {
            startActivityFadeNF(App_Privacy.class);
        });

        findViewById(R.id.wup).setOnClickListener(view -> whatsAppShare("Help me in login"));

        findViewById(R.id.back).setOnClickListener(view -> {
            loginPart();
        });


        Thread thread = new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                String u = getShared(SECURED_SERVER_11) + "Register.php" + "?a=" + Uri.encode(c1) + "&b=" + Uri.encode(c3) + "&c=" + Uri.encode(c2) + "&d=" + Uri.encode(c5) + "&e=" + Uri.encode(c6);
                final Request request = new Request.Builder().url(u).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ERROR", e.getMessage());
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            sendToast("Network Error, Please Try Again");
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String b = response.body().string();
                        if (response.isSuccessful()) {

                            runOnUiThread(() -> {
                                try {
                                    progressDialog.dismiss();
                                    Log.e("JSON", b);
                                    JSONObject jo = new JSONObject(new JSONTokener(b));
                                    if (jo.get("status").toString().equals("true")) {
                                        putShared("Phone", c3);
                                        putShared("password", c4);
                                        sendToast("Account Created Succesfully");
                                        String title = "Hello " + c1 + ",";
                                        String message = "You have successfully registered to Online Teer";
                                        Send_Notification(getApplicationContext(), title, message, null);
                                        Volley_Login(c3, c4);
                                    } else {
                                        sendToast(jo.get("status").toString());

                                    }
                                } catch (Exception e) {
                                    Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());

                                }
                            });

                        } else {
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }
                });
            } catch (Throwable e) {
                Log.e("ERROR", e.toString());
            }
        });

        findViewById(R.id.register).setOnClickListener(view -> {

            try {
                c1 = edt(R.id.col1).getText().toString();
                c2 = edt(R.id.col2).getText().toString();
                c3 = edt(R.id.col3).getText().toString();
                c4 = edt(R.id.col4).getText().toString();
                c5 = edt(R.id.col5).getText().toString();
                c6 = "555555";
                if (edt(R.id.col6).getText().toString().length() == 10) {
                    c6 = edt(R.id.col6).getText().toString();
                }
                if (c1.isEmpty()) {
                    edt(R.id.col1).setError("Please Enter Valid Name");
                    edt(R.id.col1).requestFocus();
                } else if (c2.isEmpty() || c2.contains("@") || c2.contains(" ")) {
                    edt(R.id.col2).setError("Please Enter Valid Username");
                    edt(R.id.col2).requestFocus();
                } else if (c3.length() != 10) {
                    edt(R.id.col3).setError("Please Enter Valid Phone Number");
                    edt(R.id.col3).requestFocus();
                } else if (c4.length() <= 5) {
                    edt(R.id.col4).setError("Please Enter Strong Password");
                    edt(R.id.col4).requestFocus();
                } else if (!c5.equals(c4)) {
                    edt(R.id.col5).setError("Passwords Do Not Match");
                    edt(R.id.col5).requestFocus();
                } else if (c6.length() < 6) {
                    noreferral();
                } else if (c3.equals(c6)) {
                    edt(R.id.col6).requestFocus();
                    edt(R.id.col6).setError("Referral Cannot Be Yourself");
                } else if (!chk(R.id.checkBox).isChecked()) {
                    sendToast("Please read and accept our terms and privacy policy");
                } else {
                    progressDialog.show();

                    // A thread can only be started once; later attempts run it inline
                    try {
                        thread.start();
                    } catch (Exception e) {
                        thread.run();
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }

        });

    }

    void Volley_Login(String k1, String k2) {
        String url = getShared(SECURED_SERVER_11) + "Login.php" + "?a=" + Uri.encode(k1) + "&b=" + Uri.encode(k2);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                response -> {
                    try {

                        progressDialog.dismiss();
                        JSONObject jsonObj = new JSONObject(new JSONTokener(response));

                        if (jsonObj.getString("status").equals("true")) {
                            putShared("userID", jsonObj.getString("User_id"));
                            putShared("Username", jsonObj.getString("User_Name"));
                            putShared("password", jsonObj.getString("Password"));
                            putShared("Phone", jsonObj.getString("PhoneNo"));
                            putShared("ownrefcode", jsonObj.getString("ownrefcode"));
                            putShared("Name", jsonObj.getString("Name"));
                            sendToast("Welcome Back, " + jsonObj.getString("User_Name"));
                            putShared("Logged", "true");
                            startActivityFade(App_Splash.class);
                        } else {
                            sendToast(jsonObj.getString("status"));
                        }

                    } catch (Exception e) {
                        Log.e("VOLLEY_HOME", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }
                }, error -> {
                    progressDialog.dismiss();
                    sendToast("Network Error, Please Try Again");
                });
        mRequestQueue.add(stringRequest);
    }

    void noreferral() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Referral Code")
                .setMessage("If you dont have referral code, You can enter admin referral code : 555555")
                .setCancelable(true)
                .setPositiveButton("Cancel", (dialog, which) -> {
                })
                .setNegativeButton("Enter", (dialog, which) -> {
                    edt(R.id.col6).setText("555555");
                });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (loginvisible) {
            finishAffinity();
        } else {
            loginPart();
        }
    }
}
