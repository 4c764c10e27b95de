/*
 * Drives the launch interstitials on a returning launch. Before each test the app config is
 * fetched and the first-launch flag cleared. Each launch then sets last_pause an hour back, so the
 * display window has passed by the time the splash runs. One test selects the Adtech interstitial
 * and taps its ad through to MainActivity. The other checks that the AATKit video interstitial
 * opens over MainActivity and is counted once, and that with the count at 3 a further launch adds
 * none.
 */
package net.valsavik.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.ui.AATInterstitialActivity;
import net.valsavik.mobile.ui.ATInterstitialActivity;
import net.valsavik.mobile.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch interstitials, as a later launch past the display window reaches them from the splash. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AppTest {

    @Before
    public void laterLaunch() throws Exception {
        // Waits for the config broadcast, so launches see the fetched settings.
        broadcastAfter("GET_APP_CONFIG", () -> ApiCalls.fetchAppConfig(app, 0));
        FmPreferences.putBoolean(app, "first_launch", false);
    }

    private Activity launchPastTheWindow() {
        // 3600000 ms is one hour before now.
        FmPreferences.putLong(app, "last_pause", System.currentTimeMillis() - 3600000);
        return host.launch(launcher());
    }

    @Test
    public void adtechInterstitialShowsItsAdUntilDismissedThenHome() {
        // Stored before the launch, so the splash takes the Adtech path.
        new AdvertisingValue(TypeAdvertising.INTER_ADTECH, 1).update(app);
        assertTrue(launchPastTheWindow() instanceof ATInterstitialActivity);
        assertTrue(host.tap("text:Ad") instanceof MainActivity);
    }

    @Test
    public void aatkitInterstitialShowsTheVideoAdUnderItsDailyCapOnlyThenHome() {
        assertTrue(launchPastTheWindow() instanceof MainActivity);
        // The second entry of host.screens is the activity started on top of MainActivity.
        assertTrue(host.screens.get(1) instanceof AATInterstitialActivity);
        assertEquals(1, FmPreferences.getInt(app, "nb_videi_inter_displayed", 0));
        // With the count raised to 3, the next launch leaves it at 3, which is the cap this test
        // checks.
        FmPreferences.putInt(app, "nb_videi_inter_displayed", 3);
        host.close();
        assertTrue(launchPastTheWindow() instanceof MainActivity);
        assertEquals(3, FmPreferences.getInt(app, "nb_videi_inter_displayed", 0));
    }
}
