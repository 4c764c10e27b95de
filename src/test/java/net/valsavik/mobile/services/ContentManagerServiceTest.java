/*
 * Counts home-content requests to show that reaching the home screen triggers one fetch, and that
 * fifteen minutes of idle main-looper time trigger another.
 */
package net.valsavik.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import net.valsavik.mobile.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background refresh of the home content. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerServiceTest extends AppTest {

    private long homeFetches() {
        // Requests that carry cachekey are left out, so only plain home refreshes are counted.
        return backend.requests.stream().filter(r -> r.startsWith("/api/HomeContent?") && !r.contains("cachekey")).count();
    }

    @Test
    public void homeContentIsFetchedOnReachingHomeAndEveryFifteenMinutes() {
        host.launch(launcher());
        // Clearing the log here drops the fetches made during the splash and tutorial, so the
        // count starts when the tutorial is closed.
        backend.requests.clear();
        host.tap("action_close");
        assertEquals(1, homeFetches());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // host.network runs before counting, so the refresh queued by the timer reaches the
        // backend.
        host.network();
        assertEquals(2, homeFetches());
    }
}
