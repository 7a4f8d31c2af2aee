/*
 * Checks that the app's launcher entry resolves to App_Splash and that the splash then starts with
 * the app theme, a single content view and a Firebase instance, on the host AppTestBase sets up.
 */
package com.live.teer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppLaunchTest extends AppTestBase {

    @Test
    public void launcherActivityStartsWithItsThemeAndLayout() throws Exception {
        // The launcher is found the way a home screen finds it, by a main/launcher intent limited
        // to this package, so a manifest change to the launcher entry fails here first.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.live.teer2");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        assertEquals(App_Splash.class.getName(), launcher.activityInfo.name);

        App_Splash splash = (App_Splash) Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(App_Splash.class)).setup().get();
        assertEquals(R.style.AppTheme, splash.getPackageManager()
                .getActivityInfo(splash.getComponentName(), 0).getThemeResource());
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertNotNull(FirebaseApp.getInstance());
    }
}
