/*
 * Launches from the launcher intent and checks three paths. A first launch goes through the
 * tutorial to the home tabs; a later launch within the window goes straight to MainActivity; and a
 * config failure on first launch finishes the splash with a network-error toast.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.FmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launch as a user meets it, from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    private String shown(Activity activity) {
        // All texts of the window's views as one list string, so checks can match runs of adjacent
        // texts.
        return Host.texts(activity.getWindow().getDecorView(), new ArrayList<String>()).toString();
    }

    @Test
    public void firstLaunchGoesThroughTheTutorialToTheHomeTabsAndNews() {
        assertTrue(host.launch(launcher()) instanceof TutorialActivity);
        Activity main = host.tap("action_close");
        assertTrue(main instanceof MainActivity);
        String shown = shown(main);
        assertTrue(shown, shown.contains("HOME") && shown.contains("CUP") && shown.contains("Northfield beat Eastbrook to go top"));
        // The request log, as one string, must contain AppConfig, HomeContent and ListClubs in
        // that order.
        assertTrue(backend.requests.toString().matches(".*AppConfig.*HomeContent.*ListClubs.*"));
    }

    @Test
    public void laterLaunchWithinTheWindowGoesStraightHome() throws Exception {
        broadcastAfter("GET_APP_CONFIG", () -> ApiCalls.fetchAppConfig(app, 0));
        // first_launch false and a last_pause of now are what make this a later launch within the
        // window.
        FmPreferences.putBoolean(app, "first_launch", false);
        FmPreferences.putLong(app, "last_pause", System.currentTimeMillis());
        host.launch(launcher());
        // Only two screens are recorded and the current one is MainActivity, so no tutorial came
        // between.
        assertEquals(2, host.screens.size());
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void failedConfigOnFirstLaunchEndsTheSplashWithAMessage() {
        // The config request fails with HTTP 500, so the splash finishes and the latest toast is
        // network_error.
        backend.failNext("/api/AppConfig", 500);
        Activity splash = host.launch(launcher());
        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
