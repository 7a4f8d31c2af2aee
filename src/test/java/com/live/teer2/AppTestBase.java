package com.live.teer2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.ApiServer;

/** Runs the app as its host would: Firebase set up first, the app pointed at the stub API server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ApiServer server;
    Path data;
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startHost() throws Exception {
        data = Files.createTempDirectory("teer-data");
        Path source = Paths.get("stubs/server");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (f.toString().endsWith(".java")) continue;
                Path to = data.resolve(source.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        server = ApiServer.start(0, data);
        System.setProperty("teer.server", server.base());
        System.setProperty("teer.push", server.base() + "v1/projects/teer/messages:send");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.live.teer2.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        TimeZone.setDefault(zone);
        server.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** Moves the app's clock (its default time zone) so that it is now that weekday and hour; the id
     *  "UTC" only keeps ZoneId.systemDefault() resolvable. */
    static void clockAt(int weekday, int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int h = (weekday - utc.get(Calendar.DAY_OF_WEEK)) * 24 + hour - utc.get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(h * 3600000, "UTC"));
    }

    /** The same, today. */
    static void clockAt(int hour) { clockAt(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK), hour); }

    /** Idles the main looper until the condition holds: network answers arrive on it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app's word on a failed request (the stub server stopped), then for the condition. */
    static void networkError(BooleanSupplier then) {
        waitFor(() -> "Network Error, Please Try Again".equals(ShadowToast.getTextOfLatestToast()) && then.getAsBoolean());
    }

    static void networkError() { networkError(() -> true); }

    /** Waits for the next activity the app starts. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts and checks that it is the expected one. */
    static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = nextStarted();
        assertNotNull(next.getComponent());
        if (!next.getComponent().getClassName().equals(expected.getName()))
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        return next;
    }

    /** Follows the app to the next activity it starts, creating and resuming that activity. */
    static <T extends Activity> T follow(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("label", Context.MODE_PRIVATE);
    }

    /** Stores a signed-in account as Login.php's answer would. */
    static void signedInAs(String id, String password) {
        prefs().edit().putString("userID", id).putString("password", password).apply();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String clipboard() {
        ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Calls the stub server directly, as another device would: sets up accounts and data. */
    JSONObject call(String nameAndQuery) throws Exception {
        try (InputStream in = new URL(server.base() + "ASDK_API/" + nameAndQuery.replace(" ", "%20")).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
