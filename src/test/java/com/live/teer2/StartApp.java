package com.live.teer2;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): starts the stub server and the app from App_Splash, as a device host
 * would, follows the app to the screen it reaches and prints that screen's activity and texts.
 * Not a test: surefire runs it only when named (-Dtest=StartApp). -Dteer.user and -Dteer.password
 * start it as a signed-in account (data.json's player1 is 1 / secret1).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        if (System.getProperty("teer.user") != null)
            signedInAs(System.getProperty("teer.user"), System.getProperty("teer.password", ""));
        Robolectric.buildActivity(App_Splash.class).setup();
        Intent next = nextStarted();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen: " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        waitFor(() -> true);
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
