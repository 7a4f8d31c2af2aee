/*
 * Starts the app by subscribing to push topics, saving the server base URLs, and then either
 * reusing cached data or fetching fresh account and configuration data before routing the user.
 * onCreate must store SECURED_SERVER_11 before Volley_Splash runs, because that method builds its
 * request URL from the stored value. When the hour stamp under "Splash_Cache" matches the current
 * hour, the network call is skipped. Otherwise one GET response is copied field by field into
 * shared storage, and its status and verify flags choose the sign-in, verification or home screen.
 * Each field is written inside its own try, so a missing key skips only that write and leaves any
 * earlier stored value in place.
 */
package com.live.teer2;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.json.JSONTokener;

public class App_Splash extends App_Helper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The first subscription is wrapped so that any exception it throws is swallowed and
        // startup continues. The next two subscriptions have no such guard.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/USERALERTS");
        }catch (Exception e){
        }
        // FLAG_LAYOUT_NO_LIMITS lets the splash window be laid out beyond the screen bounds, so
        // its content can draw behind the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        FirebaseMessaging.getInstance().subscribeToTopic(UA_ALL);
        FirebaseMessaging.getInstance().subscribeToTopic(UA_RESULTS);
        // Writes the string "false" under "dialogopen" on every launch, so a value left over from
        // an earlier session does not carry forward.
        putShared("dialogopen","false");
        // The base URL comes from the system property teer.server and falls back to the default
        // when that property is unset.
        String server = System.getProperty("teer.server", "https://app-server.example/APP2/");
        putShared(SECURED_SERVER_11,server + "ASDK_API/");
        putShared(HOST,server);
        Volley_Splash();
    }
    /**
     * Either leaves for home after a 2-second pause when data was already loaded this hour, or
     * sends one GET request whose callbacks store the response and choose the next screen.
     */
    void Volley_Splash() {
        // The server data is refreshed at most once per hour
        if(getShared("Splash_Cache").equals(genDate("yyyyMMddHH"))){
            // The delay keeps the splash visible for 2000 ms. The no-argument Handler posts to the
            // looper of the thread running onCreate, which is the main thread.
            new Handler().postDelayed(() -> startActivityFade(App_Home.class), 2000);
        }else {
            // Each value is passed through Uri.encode, so a '&' or '=' in the stored credentials
            // or token cannot split or add query parameters.
            String URL = getShared(SECURED_SERVER_11) + "NewCompany.php?a=" + Uri.encode(getShared("userID")) + "&b=" + Uri.encode(getShared("password")) + "&c=" + Uri.encode(getShared("user_fcm_token"));
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
                JSONObject resobj;
                try {
                    // If the body is not a JSON object, the user goes to sign-in with a toast and
                    // none of the fields below are stored.
                    resobj = new JSONObject(new JSONTokener(response));
                } catch (Exception e) {
                    startActivityFade(Auth_Signin_Signup.class);
                    sendToast("Network Error, Please Try Again");
                    return;
                }
                try {
                    // getString throws when the key is absent, and the empty catch then keeps the
                    // value stored on an earlier launch.
                    putShared("with_Req" , resobj.getString("with_Req"));
                }catch (Exception ignored){}
                try {
                    putShared("stats_referral" , resobj.getString("stats_referral"));
                }catch (Exception ignored){}
                try {
                    // Notifies only when the withdraw amount parses to more than 0 and withdraw_id
                    // differs from the last id seen. The id is saved before the notification, so
                    // the same withdrawal is never announced on a later launch. A non-numeric
                    // amount makes parseInt throw, which skips the whole block.
                    if(Integer.parseInt(resobj.getString("stats_withdraw"))>0){
                        if(!getShared("lastwithdraw").equals(resobj.getString("withdraw_id"))){
                            putShared("lastwithdraw", resobj.getString("withdraw_id"));
                            Send_Notification(getApplicationContext(), "Withdraw Processed !", "Your withdraw request of "+resobj.getString("stats_withdraw") + " has been processed succesfully.",null);
                        }
                    }
                }catch (Exception ignored){}
                try {
                    putShared("Balance", resobj.getString("balance"));
                }catch (Exception ignored){}
                try {
                    putShared("banners", resobj.getString("Slider"));
                }catch (Exception ignored){}
                try {
                    putShared("Offers", resobj.getString("Offers"));
                }catch (Exception ignored){}
                try {
                    // Removes a trailing null element from the Games array text, so "[{...},null]"
                    // is stored as "[{...}]".
                    putShared("gamesjson",resobj.getString("Games").replace("},null]","}]"));
                }catch (Exception ignored){}
                try {
                    putShared("ownrefcode", resobj.getString("ownrefcode"));
                }catch (Exception ignored){}
                try {
                    putShared("newuser", resobj.getString("newuser"));
                }catch (Exception ignored){}
                try {
                    putShared("FCM_KEY", resobj.getString("FCM_KEY"));
                }catch (Exception ignored){}

                try {
                    // The org.json value is turned back into text and parsed with Gson. Every
                    // element writes the same keys, so when the array holds several objects, the
                    // values of the last one remain.
                    String jsonarray = resobj.get("Company").toString();
                    JsonArray jsonArray = new JsonParser().parse(jsonarray).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        try {
                            putShared("comp_whatsapp", jsonObject.get("comp_whatsapp").getAsString());
                        } catch (Exception e) {
                            // Only the first stack frame and the message are logged. The loop then
                            // continues with the next key.
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("percent", jsonObject.get("referral").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("comp_paytm", jsonObject.get("comp_paytm").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("comp_phonePe", jsonObject.get("comp_phonePe").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("youtube_video", jsonObject.get("youtube_video").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("upiID", jsonObject.get("upiID").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("upiID2", jsonObject.get("upiID2").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("upiID3", jsonObject.get("upiID3").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("app_intro", jsonObject.get("app_intro").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("comp_googlePe", jsonObject.get("comp_googlePe").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("phonepe_service", jsonObject.get("phonepe_service").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("googlepe_service", jsonObject.get("googlepe_service").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("withdrawl", jsonObject.get("withdrawl").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("jodiboxes", jsonObject.get("jodiboxes").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("housingboxes", jsonObject.get("housingboxes").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("endingboxes", jsonObject.get("endingboxes").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("minBidAmount", jsonObject.get("minBidAmount").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("minAddAmount", jsonObject.get("minAddAmount").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            // Keeps the server's minAddAmount under its own key. This copy
                            // survives even when the new-user rule below overwrites minAddAmount
                            // with "100".
                            putShared("TminAddAmount", jsonObject.get("minAddAmount").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("appVersion", jsonObject.get("appVersion").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("colorcodes", jsonObject.get("colorcodes").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("sidebarcolors", jsonObject.get("sidebarcolors").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("spinrate", jsonObject.get("spinrate").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("minspin", jsonObject.get("minspin").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("spins", jsonObject.get("spins").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }try {
                            // The JSON key app_url is stored under the shared key "appUrl".
                            putShared("appUrl", jsonObject.get("app_url").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }

                        try {
                            putShared("referral_code", jsonObject.get("referral_code").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("withdraw_rate", jsonObject.get("withdraw_rate").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        try {
                            putShared("withdraw_limit", jsonObject.get("withdraw_limit").getAsString());
                        } catch (Exception e) {
                            log("VOLLEY_ERROR","Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                        // New users get a fixed minimum deposit amount
                        try {
                            // newuser is read from storage. It was written from this same response
                            // earlier in the callback, or kept from a previous launch when the
                            // response lacked it. If the check throws, break stops processing any
                            // further Company elements.
                            if(getShared("newuser").equals("Y")){
                                putShared("minAddAmount", "100");
                            }
                        } catch (Exception ignored) {
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                try {
                    // Each Content item is stored with its page_title as the key and its
                    // page_content as the value. Titles therefore share the same key space as
                    // every other stored setting.
                    String jsonarray = resobj.get("Content").toString();
                    JsonArray jsonArray = new JsonParser().parse(jsonarray).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        try {
                            putShared(jsonObject.get("page_title").getAsString(), jsonObject.get("page_content").getAsString());
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
                try {
                    // Like Company, every Bank element overwrites the same keys, so the values of
                    // the last element remain.
                    String jsonarray = resobj.get("Bank").toString();
                    JsonArray jsonArray = new JsonParser().parse(jsonarray).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        try {
                            putShared("accno", jsonObject.get("Account_No").getAsString());
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("accholder", jsonObject.get("Account_Holder").getAsString());
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("bankname", jsonObject.get("Bank_Name").getAsString());
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("ifsc", jsonObject.get("IFSC").getAsString());
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("upi", jsonObject.get("UPI").getAsString());
                        } catch (Exception ignored) {
                        }try {
                            putShared("gpay", jsonObject.get("gpay").getAsString());
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }

                try {
                    // toString gives "true" for both a JSON boolean and the string "true", and
                    // either one passes. If status or verify is missing, the exception is
                    // swallowed and no screen change happens.
                    String status = resobj.get("status").toString();
                    if (!status.equals("true")) {
                        startActivityFade(Auth_Signin_Signup.class);
                    } else {
                        String verify = resobj.get("verify").toString();
                        if (!verify.equals("true")) {
                            startActivityFade(Auth_Verify.class);
                        } else {
                            // The hour stamp is written only on a verified, successful response. A
                            // failed or unverified login therefore fetches again on the next
                            // launch.
                            putShared("Splash_Cache",genDate("yyyyMMddHH"));
                            startActivityFade(App_Home.class);
                        }
                    }
                } catch (Exception ignored) {
                }
            }, error -> {
                // On a network or server error, the user is sent to sign-in with a toast.
                startActivityFade(Auth_Signin_Signup.class);
                sendToast("Network Error, Please Try Again");
            });
            // Volley runs the request off the main thread and delivers both callbacks on the main
            // thread, so the UI calls inside them are allowed.
            mRequestQueue.add(stringRequest);
        }
    }
}
