/*
 * Verifies a phone number with a six-digit code. sendOTP makes the code on the device, stores it
 * under "OTP" and asks the server to deliver it. verifyCode checks the typed code against that
 * stored value, then verifyphone asks the server to tie the number to the stored userID. A Handler
 * ticking every second drives the resend countdown through the shared timeout and sentotp fields,
 * which sendOTP resets.
 */
package com.live.teer2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Auth_Verify extends App_Helper {
    /**
     * Seconds left before resend is allowed; 0 means allowed. sendOTP sets it to 60 and a network
     * error sets it to 0.
     */
    int timeout = 20;
    /**
     * The countdown does nothing until the first send.
     */
    boolean sentotp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyphone);

        edt(R.id.number).setText(getShared("Phone"));

        findViewById(R.id.back).setOnClickListener(view -> startActivityLeft(Auth_Signin_Signup.class));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) return;
                // Rescheduled before the work so the tick repeats every second. The isFinishing
                // check above ends the loop once the activity goes away.
                handler.postDelayed(this, 1000);
                if (sentotp) {
                    // Example: after sendOTP the label reads 59, 58, … 0 over 60 ticks. The next
                    // tick shows "Resend OTP" and the contact button.
                    if (timeout > 0) {
                        timeout -= 1;
                        tv(R.id.resend).setText("" + timeout);
                    } else {
                        timeout = 0;
                        tv(R.id.resend).setText("Resend OTP");
                        findViewById(R.id.contactus).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);

        findViewById(R.id.sendotp).setOnClickListener(view -> {
            if (edt(R.id.number).getText().toString().length() == 10) {
                sendToast("Sending OTP...");
                findViewById(R.id.sendpart).setVisibility(View.GONE);
                findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                tv(R.id.info).setText("Enter code received on " + edt(R.id.number).getText().toString());
                sendOTP();
            } else {
                sendToast("Invalid Number");
            }
        });

        tv(R.id.resend).setOnClickListener(view -> {
            // Ignored while counting down. Resending reuses the send button's click, so the number
            // is validated again and the timer restarts.
            if (timeout == 0) {
                sendToast("Resending OTP...");
                findViewById(R.id.sendotp).performClick();
            }
        });


        findViewById(R.id.verify).setOnClickListener(view -> {
            String otp = edt(R.id.otp).getText().toString();
            if (otp.length() == 6) {
                verifyCode(otp);
            } else {
                sendToast("Enter 6 Digit Code");
            }
        });

        findViewById(R.id.contactus).setOnClickListener(view -> whatsAppShare("Hi, I am having trouble in verifying phone."));

    }

    void sendOTP() {

        timeout = 60;
        sentotp = true;

        // nextInt(999999) yields 0 to 999998, padded to six digits, so 42 becomes "000042".
        String otp = String.format("%06d", new SecureRandom().nextInt(999999));
        putShared("OTP", otp);

        // The code is added without encoding; "%06d" produces only digits, which need no escaping.
        String url = getShared(SECURED_SERVER_11) + "SendOTP.php" + "?a=" + Uri.encode(edt(R.id.number).getText().toString()) + "&b=" + otp;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        sendToast("OTP Sent Succesfully");
                    } catch (Exception e) {
                    }
                }, error -> {
            // Lets the user resend straight away after a failed request.
            timeout = 0;
            sendToast("Network Error, Please Try Again");
        });

        mRequestQueue.add(request);


    }

    void verifyCode(String code) {
        try {
            // Compares against the code saved by the latest sendOTP, so an earlier code stops
            // matching after a resend.
            if (getShared("OTP").equals(code)) {
                sendToast("Verifying...");
                verifyphone();
            } else sendToast("Invalid OTP");
        } catch (Exception e) {

            // If the check throws, the screen returns to number entry and shows the exception
            // message.
            log(e.getMessage());

            tv(R.id.heading).setText("Enter Registered Phone Number");
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());
        }
    }

    void verifyphone() {
        String url = getShared(SECURED_SERVER_11) + "verifyphone.php" + "?a=" + Uri.encode(edt(R.id.number).getText().toString()) + "&b=" + Uri.encode(getShared("userID")) + "&c=" + Uri.encode(getShared("OTP"));

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jo = new JSONObject(new JSONTokener(response));
                // On success the verified phone is stored and App_Splash opens one second later.
                if (jo.get("status").toString().equals("true")) {
                    putShared("Phone", edt(R.id.number).getText().toString());
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivityFade(App_Splash.class);
                        }
                    }, 1000);
                } else {
                    // Only this exact server message resets the form to number entry; other
                    // non-true statuses leave the screen unchanged.
                    if (jo.get("status").toString().equals("Number exists, Please enter another number")) {
                        sendToast(jo.get("status").toString());
                        findViewById(R.id.verifypart).setVisibility(View.GONE);
                        findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                        tv(R.id.sendotp).setText("Send OTP");
                        tv(R.id.verify).setText("Verify");
                        edt(R.id.col1).setText("");
                        findViewById(R.id.verifypart).setVisibility(View.GONE);
                        findViewById(R.id.sendpart).setVisibility(View.VISIBLE);

                    }

                }

            } catch (Exception e) {
                sendToast("Network Error, Please Try Again");
            }
        }, error -> sendToast("Network Error, Please Try Again"));

        mRequestQueue.add(request);
    }


    @Override
    public void onBackPressed() {
        // super runs first, then the sign-in screen opens with a leftward transition.
        super.onBackPressed();
        startActivityLeft(Auth_Signin_Signup.class);
    }
}
