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
    EditText col0, col1, col2, col3, col4, col5, col6, col7, col8, col9;
    String name, username, phone, password, accno, accholder, bankname, ifsc, upi, gpay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        findViewById(R.id.back).setOnClickListener(v -> {
            goback();
        });

        col0 = findViewById(R.id.col0);
        col0.setText(getShared("Name"));

        col1 = findViewById(R.id.col1);
        col1.setText(getShared("Username"));

        col2 = findViewById(R.id.col2);
        col2.setText(getShared("Phone"));

        col3 = findViewById(R.id.col3);
        col3.setText(getShared("password"));

        col4 = findViewById(R.id.col4);
        col4.setText(getShared("accno"));

        col5 = findViewById(R.id.col5);
        col5.setText(getShared("accholder"));

        col6 = findViewById(R.id.col6);
        col6.setText(getShared("bankname"));

        col7 = findViewById(R.id.col7);
        col7.setText(getShared("ifsc"));

        col8 = findViewById(R.id.col8);
        col8.setText(getShared("upi"));

        col9 = findViewById(R.id.col9);
        col9.setText(getShared("gpay"));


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

        name = col0.getText().toString();
        putShared("Name", name);

        username = col1.getText().toString();
        putShared("Username", username);

        phone = col2.getText().toString();
        putShared("Phone", phone);

        password = col3.getText().toString();

        accno = col4.getText().toString();
        putShared("accno", accno);

        accholder = col5.getText().toString();
        putShared("accholder", accholder);

        bankname = col6.getText().toString();
        putShared("bankname", bankname);

        ifsc = col7.getText().toString();
        putShared("ifsc", ifsc);

        upi = col8.getText().toString();
        putShared("upi", upi);

        gpay = col9.getText().toString();
        putShared("gpay", gpay);

        Volley_BankDetails();
    }

    void Volley_BankDetails() {

        String u = getShared(SECURED_SERVER_11) + "updateBank.php" + "?a=" + Uri.encode(getShared("userID")) + "&ab=" + Uri.encode(name) + "&bb=" + Uri.encode(username) + "&b=" + Uri.encode(phone) + "&h=" + Uri.encode(password) + "&c=" + Uri.encode(accno) + "&d=" + Uri.encode(accholder) + "&e=" + Uri.encode(bankname) + "&f=" + Uri.encode(ifsc) + "&g=" + Uri.encode(upi) + "&h=" + Uri.encode(gpay) + "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, u, response -> {
            try {
                JSONObject jo = new JSONObject(new JSONTokener(response));
                if (jo.get("status").toString().equals("true")) {
                    putShared("password", password);
                    goback();
                    sendToast("Details Confirmed Succesfully");
                } else {
                    sendToast(jo.get("status").toString());

                }
            } catch (Throwable e) {
                Log.e("ERROR", e.toString());
            }
        }, error -> sendToast("Network Error, Please Try Again"));

        mRequestQueue.add(stringRequest);
    }

    void goback() {
        startActivityFade(App_Home.class);
    }


    @Override
    public void onBackPressed() {
        goback();
    }
}
