package net.valsavik.mobile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.valsavik.backend.Backend;
import net.valsavik.backend.Redirect;
import net.valsavik.host.Host;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.ui.SplashActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Test helper: the replacement backend with the sample content, a fresh app and its host each test. */
public abstract class AppTest {

    protected static Backend backend;
    protected Application app;
    protected Host host;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(new File("stubs/content"));
        Redirect.install(backend.port());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The app keeps its database and request queue in statics, which would outlive the test's application. */
    @Before
    public void freshApp() throws Exception {
        clear(FmDatabase.class, "instance");
        clear(FmDatabase.class, "database");
        clear(AppUtils.class, "volleyRequestQueue");
        clear(AppUtils.class, "imageLoader");
        app = RuntimeEnvironment.getApplication();
        host = new Host(app, null);
    }

    /** Lets the requests the test started (and those they chain) finish before the next test. */
    @After
    public void settle() {
        host.network();
        host.close();
    }

    /** A copy of the sample content, for a backend of its own, with one text of one file replaced. */
    protected static File contentWith(String file, String text, String replacement) throws Exception {
        File dir = Files.createTempDirectory("content").toFile();
        for (File f : new File("stubs/content").listFiles()) {
            String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, !f.getName().equals(file) || content.contains(text));
            Files.write(new File(dir, f.getName()).toPath(), (f.getName().equals(file) ? content.replace(text, replacement) : content).getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** The intent the launcher starts the app with. */
    protected Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The first column of the first row of a query on the app's database. */
    protected String query(String sql) {
        FmDatabase.getInstance(app);
        Cursor cursor = FmDatabase.rawQuery(sql);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Runs the main looper, its clock moving on a frame at a time as the host's does, until the condition holds. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            Thread.sleep(10);
        }
    }

    /** Runs the call, then waits for the app's local broadcast of that action. */
    protected Intent broadcastAfter(String action, Runnable call) throws Exception {
        final Intent[] received = new Intent[1];
        IntentFilter filter = new IntentFilter("net.valsavik.mobile." + action);
        filter.addCategory(app.getPackageName());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, filter);
        call.run();
        until(() -> received[0] != null);
        return received[0];
    }
}
