/*
 * Recovers a forgotten password by phone number through three steps: find the user, send a code,
 * then verify it. Volley_Find looks up the number, keeps the returned password and phone under
 * temporary keys, and calls sendOTP. sendOTP creates a six-digit code, stores it locally, and asks
 * the server to deliver it. verifyCode compares the entered code with the stored one, and only on
 * a match promotes the temporary values and shows the password. A handler that ticks once per
 * second counts down the resend delay.
 */
package com.live.teer2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Auth_Forgot extends App_Helper {
    /**
     * Seconds left before a resend is allowed. sendOTP resets it to 60, a failed send sets it to
     * 0, and the resend button works only at 0.
     */
    int timeout = 60;
    /**
     * The countdown stays frozen until the first code has been sent.
     */
    boolean sentotp = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        findViewById(R.id.back).setOnClickListener(v -> goback());
        // Pre-fills the number field with the phone number stored for the account.
        edt(R.id.number).setText(getShared("Phone"));

        // Resend countdown, ticking once per second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once the activity is finishing or destroyed, which ends the
                // loop.
                if (isFinishing() || isDestroyed()) return;
                // Reschedules before doing the work, so each tick queues the next one.
                handler.postDelayed(this, 1000);
                if (sentotp) {
                    if (timeout > 0) {
                        timeout--;
                        tv(R.id.resend).setText(""+timeout);
                    } else {
                        timeout = 0;
                        tv(R.id.resend).setText("Resend OTP");
                    }
                }
            }
        }, 1000);
        findViewById(R.id.sendotp).setOnClickListener(v -> {
            // Only the length is checked here, so any 10 characters are sent to the lookup.
            if (edt(R.id.number).getText().toString().length() == 10) {
                sendToast("Finding...");
                Volley_Find(edt(R.id.number).getText().toString());
            } else {
                sendToast("Invalid Number");
            }
        });

        tv(R.id.resend).setOnClickListener(v -> {
            // Adds 60 before re-running the lookup, so further taps are ignored while the resend
            // is in flight. sendOTP later sets the value to 60 again.
            if (timeout == 0) {
                timeout = timeout + 60;
                sendToast("Resending OTP...");
                findViewById(R.id.sendotp).performClick();
            }
        });
        findViewById(R.id.verify).setOnClickListener(v -> {
            String otp = edt(R.id.otp).getText().toString();
            // Any 6-character entry is passed on for comparison.
            if (otp.length() == 6) {
                verifyCode(otp);
            } else {
                sendToast("Enter 6 Digit Code");
            }
        });
    }

    void sendOTP() {
        timeout = 60;
        sentotp = true;
        // nextInt(999999) returns 0 to 999998, and %06d pads with leading zeros, so 4821 becomes
        // "004821".
        String otp = String.format("%06d", new SecureRandom().nextInt(999999));
        putShared("OTP", otp);
        // The generated code is sent as parameter b for the server to deliver to the number.
        String URL = getShared(SECURED_SERVER_11)+"SendOTP.php?a=" + Uri.encode(edt(R.id.number).getText().toString()) + "&b=" +otp;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
            try {
                sendToast("OTP Sent Succesfully");
            } catch (Exception ignored) {
            }
        }, error -> {
            // Setting timeout to 0 makes Resend OTP available at once after a failed send.
            timeout = 0;
            sendToast("Network Error, Please Try Again");
        });
        mRequestQueue.add(stringRequest);
    }

    void verifyCode(String code) {
        try {
            if (getShared("OTP").equals(code)) {
                // The temporary values from Volley_Find are copied to the real keys only after the
                // codes match.
                putShared("password", getShared("Tpassword"));
                putShared("Phone", getShared("TPhone"));
                findViewById(R.id.verifypart).setVisibility(View.GONE);
                findViewById(R.id.passwordpart).setVisibility(View.VISIBLE);
                tv(R.id.heading).setText("Your password is");
                tv(R.id.password).setText(getShared("password"));
                findViewById(R.id.copy).setOnClickListener(v -> copyText(getShared("password")));
            } else {
                sendToast("Invalid OTP");
            }
        } catch (Exception e) {
            log(e.getMessage());
            tv(R.id.heading).setText("Enter Registered Phone Number");
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());
        }
    }

    void Volley_Find(String number) {
        String URL = getShared(SECURED_SERVER_11)+"findUser.php?a=" + Uri.encode(number);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
            JSONObject resobj;
            try {
                resobj = new JSONObject(new JSONTokener(response));
                String status = resobj.get("status").toString();
                // When status is anything other than "true", that status text is shown as a toast.
                if (status.equals("true")) {
                    sendToast("Sending OTP...");
                    findViewById(R.id.sendpart).setVisibility(View.GONE);
                    findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                    tv(R.id.heading).setText("Enter code received on " + edt(R.id.number).getText().toString());
                    // Held under temporary keys until verifyCode accepts the code.
                    putShared("Tpassword", resobj.get("Password").toString());
                    putShared("TPhone", resobj.get("PhoneNo").toString());
                    sendOTP();
                } else {
                    sendToast(resobj.get("status").toString());
                }
            } catch (Exception e) {
                Log.e("VOLLEY_HOME", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());

            }
        }, error -> sendToast("Network Error, Please Try Again"));
        mRequestQueue.add(stringRequest);
    }

    void goback() {
        startActivityLeft(Auth_Signin_Signup.class);
    }

    /**
     * Back navigation goes to the sign-in screen with a left transition, not to the previous
     * activity.
     */
    @Override
    public void onBackPressed() {
        goback();
    }
}
