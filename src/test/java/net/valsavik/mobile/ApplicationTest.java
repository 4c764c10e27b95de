/*
 * Checks that creating the Robolectric application sets both placement ids to something other than
 * -1 and creates both native ad pools, without launching any activity.
 */
package net.valsavik.mobile;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationStartsTheSdksAndCreatesThePlacements() {
        // The cast holds because Robolectric builds the application class the manifest names.
        ValsaVik app = (ValsaVik) RuntimeEnvironment.getApplication();
        assertNotEquals(-1, app.interPlacementId);
        assertNotEquals(-1, app.bannerNewsDetailsPlacementId);
        assertNotNull(app.nativeHomePool);
        assertNotNull(app.nativeRubricPool);
    }
}
