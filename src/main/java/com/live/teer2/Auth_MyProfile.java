/*
 * Shows the user's saved profile and bank details in editable fields and sends edits to the
 * server. onCreate fills each field from shared storage. Both submit buttons run the same path:
 * submitdetails copies every field into the class's String fields and writes all but the password
 * back to storage, then Volley_BankDetails builds one GET request from those Strings. The new
 * password is stored only after the server answers with status "true", so a failed update leaves
 * the stored password as it was.
 */
package com.live.teer2;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Auth_MyProfile extends App_Helper {
    /**
     * Bound in onCreate, so submitdetails must not run before it.
     */
    EditText nameField, usernameField, phoneField, passwordField, accnoField, accholderField, banknameField, ifscField, upiField, gpayField;
    /**
     * Filled by submitdetails and read later by Volley_BankDetails and its response callback, so
     * the request has to be built after submitdetails has captured them.
     */
    String name, username, phone, password, accno, accholder, bankname, ifsc, upi, gpay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        findViewById(R.id.back).setOnClickListener(v -> {
            goback();
        });

        nameField = findViewById(R.id.col0);
        nameField.setText(getShared("Name"));

        usernameField = findViewById(R.id.col1);
        usernameField.setText(getShared("Username"));

        phoneField = findViewById(R.id.col2);
        phoneField.setText(getShared("Phone"));

        passwordField = findViewById(R.id.col3);
        passwordField.setText(getShared("password"));

        accnoField = findViewById(R.id.col4);
        accnoField.setText(getShared("accno"));

        accholderField = findViewById(R.id.col5);
        accholderField.setText(getShared("accholder"));

        banknameField = findViewById(R.id.col6);
        banknameField.setText(getShared("bankname"));

        ifscField = findViewById(R.id.col7);
        ifscField.setText(getShared("ifsc"));

        upiField = findViewById(R.id.col8);
        upiField.setText(getShared("upi"));

        gpayField = findViewById(R.id.col9);
        gpayField.setText(getShared("gpay"));


        // The profile and bank buttons differ only in their toast text; each one sends every field
        // in the same single request.
        findViewById(R.id.submit1).setOnClickListener(view -> {
            sendToast("Updating Profile...");
            submitdetails();
        });

        findViewById(R.id.submit2).setOnClickListener(view -> {
            sendToast("Updating Bank Details...");
            submitdetails();

        });

    }

    void submitdetails() {

        name = nameField.getText().toString();
        putShared("Name", name);

        username = usernameField.getText().toString();
        putShared("Username", username);

        phone = phoneField.getText().toString();
        putShared("Phone", phone);

        // Not stored here. Storage still holds the old password, which is sent as a_p, and the
        // success callback replaces it.
        password = passwordField.getText().toString();

        accno = accnoField.getText().toString();
        putShared("accno", accno);

        accholder = accholderField.getText().toString();
        putShared("accholder", accholder);

        bankname = banknameField.getText().toString();
        putShared("bankname", bankname);

        ifsc = ifscField.getText().toString();
        putShared("ifsc", ifsc);

        upi = upiField.getText().toString();
        putShared("upi", upi);

        gpay = gpayField.getText().toString();
        putShared("gpay", gpay);

        Volley_BankDetails();
    }

    void Volley_BankDetails() {

        // Every value goes through Uri.encode so spaces, ampersands and similar characters keep
        // the query intact. The base address is read from storage under the SECURED_SERVER_11 key.
        String u = getShared(SECURED_SERVER_11) + "updateBank.php" + "?a=" + Uri.encode(getShared("userID")) + "&ab=" + Uri.encode(name) + "&bb=" + Uri.encode(username) + "&b=" + Uri.encode(phone) + "&h=" + Uri.encode(password) + "&c=" + Uri.encode(accno) + "&d=" + Uri.encode(accholder) + "&e=" + Uri.encode(bankname) + "&f=" + Uri.encode(ifsc) + "&g=" + Uri.encode(upi) + "&h=" + Uri.encode(gpay) + "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, u, response -> {
            try {
                JSONObject jo = new JSONObject(new JSONTokener(response));
                // status is compared as text. Any other value, such as a server message, is shown
                // as a toast instead.
                if (jo.get("status").toString().equals("true")) {
                    putShared("password", password);
                    goback();
                    sendToast("Details Confirmed Succesfully");
                } else {
                    sendToast(jo.get("status").toString());

                }
            } catch (Throwable e) {
                // A body that isn't JSON or has no status is only logged, and the user sees no
                // message.
                Log.e("ERROR", e.toString());
            }
        }, error -> sendToast("Network Error, Please Try Again"));

        mRequestQueue.add(stringRequest);
    }

    /**
     * Both the success path and the system back button open App_Home through this method;
     * onBackPressed doesn't call super, so the default finish doesn't happen.
     */
    void goback() {
        startActivityFade(App_Home.class);
    }


    @Override
    public void onBackPressed() {
        goback();
    }
}
