/*
 * Checks the home news tab as the first launch leaves it: the order of the first page, the flash
 * filter, paging on scroll, and a failed refresh. home launches the app only when nothing is in
 * front, then finds HomeNewsFragment among the children of the fragment tagged HOME_FRAGMENT, so
 * it can be called again within a test.
 */
package net.valsavik.mobile.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import net.valsavik.host.Host;
import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.fragments.home.HomeNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home news tab, as the first launch leaves it, on a screen tall enough to show its whole list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeNewsTest extends AppTest {

    private Fragment home() {
        // Skipping the launch when a screen already exists keeps repeated calls on the same
        // activity.
        if (host.activity() == null) {
            host.launch(launcher());
            host.tap("action_close");
        }
        Fragment tabs = ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeNewsFragment) return fragment;
        }
        throw new AssertionError("no home news");
    }

    private String shown() {
        return Host.texts(home().getView(), new ArrayList<String>()).toString();
    }

    @Test
    public void listPutsTheTopFirstThenTheHighlightAndFilters() {
        String shown = shown();
        int top = shown.indexOf("Northfield beat Eastbrook to go top"), flash = shown.indexOf("Riverside lead Harbor City at the break");
        int highlight = shown.indexOf("Jonah Pekkar on loan at Riverside"), next = shown.indexOf("Westmark Wanderers sign Yuri Calder");
        // Positions in the joined text give the order: top story, then the flash, then the
        // highlight, then the rest. 0 <= top also proves the top story is present.
        assertTrue(shown, 0 <= top && top < flash && flash < highlight && highlight < next);

        host.tap("menu:action_filter_flash");
        shown = shown();
        // The flash filter keeps the flash item and drops a regular article; the all-content item
        // brings it back.
        assertTrue(shown, shown.contains("Riverside lead Harbor City") && !shown.contains("Westmark Wanderers sign Yuri Calder"));
        host.tap("menu:action_filter_all_content");
        assertTrue(shown().contains("Westmark Wanderers sign Yuri Calder"));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        home();
        // Up to six upward swipes, stopping as soon as page 2 has been requested.
        for (int i = 0; i < 6 && !backend.requests.toString().contains("page=2"); i++) {
            host.tap("swipe:up");
        }
        String shown = shown();
        // The message includes the request log and the texts, so a failure shows what was fetched.
        assertTrue(backend.requests + shown, shown.contains("Harbor City: Quinn Farrow back in training"));
    }

    @Test
    public void failedRefreshTellsWhyAndStopsTheSpinner() {
        Fragment home = home();
        // Only the next HomeContent call fails with status 500, and the swipe-down refresh meets
        // that failure.
        backend.failNext("/api/HomeContent", 500);
        host.tap("swipe:down");
        assertEquals("com.android.volley.ServerError", ShadowToast.getTextOfLatestToast());
        // After the failure the toast shows the Volley error's class name, and the refresh spinner
        // must have stopped.
        assertFalse(((SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_refresh)).isRefreshing());
    }
}
