/*
 * Handles sign-in and account creation in one activity by swapping between two layouts. loginPart
 * and registerPart each call setContentView, rebuild progressDialog and rebind listeners, and
 * loginvisible records which one is showing so the back button can choose between leaving and
 * returning to sign-in. Registration validates the form into the class's String fields and sends
 * them with OkHttp from a worker thread. On success it stores phone and password and passes them
 * to Volley_Login. Volley_Login sends a Volley GET and, when status is "true", saves the returned
 * user details and opens App_Splash.
 */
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
    /**
     * Set by the register button before the worker thread runs. The thread reads these fields, not
     * copies, so it sends whatever was last entered.
     */
    String name, username, phone, password, confirmPassword, referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested on each onCreate. The token is stored under user_fcm_token only when the task
        // succeeds; a failed task is dropped silently.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            String token = task.getResult();
            putShared("user_fcm_token", token);
        });
        loginPart();
    }

    /**
     * True while the sign-in layout is showing; onBackPressed reads it.
     */
    boolean loginvisible = true;

    void loginPart() {
        loginvisible = true;
        setContentView(R.layout.activity_login);
        // Prefilled from values saved by an earlier login or registration, so a returning user
        // often only needs to press login.
        edt(R.id.col1).setText(getShared("Phone"));
        edt(R.id.col2).setText(getShared("password"));

        // Recreated on every layout switch so its message matches the visible screen; onPause
        // dismisses whichever dialog is current.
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
                String phone = edt(R.id.col1).getText().toString(), password = edt(R.id.col2).getText().toString();
                // Rejects empty text and any "@" or space. No length check is made here, unlike
                // registration.
                if (phone.isEmpty() || phone.contains("@") || phone.contains(" ")) {
                    edt(R.id.col1).setError("Please Enter Phone");
                    edt(R.id.col1).requestFocus();
                } else if (password.isEmpty()) {
                    edt(R.id.col2).setError("Please Enter Password");
                    edt(R.id.col2).requestFocus();
                } else {
                    // Both Volley_Login callbacks dismiss this dialog.
                    progressDialog.show();
                    Volley_Login(phone, password);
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


        // Built once per registerPart call and started only when the register button passes
        // validation. The OkHttp call is asynchronous, so the thread only builds and enqueues the
        // request. Its callbacks arrive off the UI thread and use runOnUiThread to touch the
        // dialog and views.
        Thread thread = new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                // Sends confirmPassword, which validation has already required to equal password.
                // Every value is Uri.encode'd.
                String u = getShared(SECURED_SERVER_11) + "Register.php" + "?a=" + Uri.encode(name) + "&b=" + Uri.encode(phone) + "&c=" + Uri.encode(username) + "&d=" + Uri.encode(confirmPassword) + "&e=" + Uri.encode(referralCode);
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
                        // The body string can be read only once, so it is captured here for the
                        // UI-thread lambda before the status is checked.
                        String b = response.body().string();
                        if (response.isSuccessful()) {

                            runOnUiThread(() -> {
                                try {
                                    progressDialog.dismiss();
                                    Log.e("JSON", b);
                                    JSONObject jo = new JSONObject(new JSONTokener(b));
                                    if (jo.get("status").toString().equals("true")) {
                                        // Saved before logging in, so the sign-in screen is
                                        // prefilled even if the following login request fails.
                                        putShared("Phone", phone);
                                        putShared("password", password);
                                        sendToast("Account Created Succesfully");
                                        String title = "Hello " + name + ",";
                                        String message = "You have successfully registered to Online Teer";
                                        // Posts a local notification greeting the user by the
                                        // entered name.
                                        Send_Notification(getApplicationContext(), title, message, null);
                                        // Logs in with the just-registered phone and password so
                                        // the user reaches App_Splash without retyping them.
                                        Volley_Login(phone, password);
                                    } else {
                                        sendToast(jo.get("status").toString());

                                    }
                                } catch (Exception e) {
                                    Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());

                                }
                            });

                        } else {
                            // Non-success responses reuse the failure path. For example, HTTP 500
                            // becomes an IOException "HTTP 500", which is logged, and the dialog
                            // is dismissed with the network toast.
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
                name = edt(R.id.col1).getText().toString();
                username = edt(R.id.col2).getText().toString();
                phone = edt(R.id.col3).getText().toString();
                password = edt(R.id.col4).getText().toString();
                confirmPassword = edt(R.id.col5).getText().toString();
                // Default referral code, replaced only when the field holds exactly 10 characters.
                // For example, "12345" keeps 555555, while "9876543210" replaces it.
                referralCode = "555555";
                if (edt(R.id.col6).getText().toString().length() == 10) {
                    referralCode = edt(R.id.col6).getText().toString();
                }
                if (name.isEmpty()) {
                    edt(R.id.col1).setError("Please Enter Valid Name");
                    edt(R.id.col1).requestFocus();
                } else if (username.isEmpty() || username.contains("@") || username.contains(" ")) {
                    edt(R.id.col2).setError("Please Enter Valid Username");
                    edt(R.id.col2).requestFocus();
                } else if (phone.length() != 10) {
                    edt(R.id.col3).setError("Please Enter Valid Phone Number");
                    edt(R.id.col3).requestFocus();
                } else if (password.length() <= 5) {
                    edt(R.id.col4).setError("Please Enter Strong Password");
                    edt(R.id.col4).requestFocus();
                } else if (!confirmPassword.equals(password)) {
                    edt(R.id.col5).setError("Passwords Do Not Match");
                    edt(R.id.col5).requestFocus();
                } else if (referralCode.length() < 6) {
                    noreferral();
                } else if (phone.equals(referralCode)) {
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

    void Volley_Login(String phone, String password) {
        // Phone and password are both encoded into the query of a GET.
        String url = getShared(SECURED_SERVER_11) + "Login.php" + "?a=" + Uri.encode(phone) + "&b=" + Uri.encode(password);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                response -> {
                    try {

                        // Dismissed before parsing, so a malformed body doesn't leave the dialog
                        // showing.
                        progressDialog.dismiss();
                        JSONObject jsonObj = new JSONObject(new JSONTokener(response));

                        if (jsonObj.getString("status").equals("true")) {
                            // Server values overwrite the local ones, including password and
                            // phone. If any key is missing, getString throws and the catch logs it
                            // before "Logged" is set to "true".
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

    /**
     * Offers the admin referral code. The positive button, labelled Cancel, does nothing; the
     * negative one, labelled Enter, fills the referral field.
     */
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
        // progressDialog is created in onCreate through loginPart, so it is set by the time
        // onPause runs.
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // From sign-in, back closes every activity in this task's affinity; from registration it
        // returns to sign-in.
        if (loginvisible) {
            finishAffinity();
        } else {
            loginPart();
        }
    }
}
