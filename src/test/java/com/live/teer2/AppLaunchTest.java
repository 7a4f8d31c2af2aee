package com.live.teer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void launcherActivityStartsWithItsThemeAndLayout() throws Exception {
        // the host's part: a device creates the manifest's providers before the app starts
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.live.teer2.firebaseinitprovider");

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.live.teer2");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        assertEquals(App_Splash.class.getName(), launcher.activityInfo.name);

        App_Splash splash = (App_Splash) Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(App_Splash.class)).setup().get();
        assertEquals(R.style.AppTheme, splash.getPackageManager()
                .getActivityInfo(splash.getComponentName(), 0).getThemeResource());
        assertNotNull(splash.findViewById(android.R.id.content));
        assertEquals(1, ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertNotNull(FirebaseApp.getInstance());
    }
}
