/*
 * Opens MainActivity past the tutorial on a 360x640dp screen and drives the drawer and the home
 * tabs. The checks read the fragment in the container, the home pager's current page and the
 * backend's request log.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import net.valsavik.mobile.AppTest;
import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.fragments.InfosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's rows and the home tabs, from the first launch, on the start command's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DrawerTest extends AppTest {

    /**
     * Launches the app and closes the tutorial; that tap returns MainActivity, whose fragment
     * manager the tests read.
     */
    private FragmentManager main() {
        host.launch(launcher());
        return ((MainActivity) host.tap("action_close")).getSupportFragmentManager();
    }

    private int tab(FragmentManager main) {
        // Current page of the pager inside HOME_FRAGMENT. This throws if that fragment or its view
        // is absent.
        return ((ViewPager) main.findFragmentByTag("HOME_FRAGMENT").getView().findViewById(R.id.pager_home)).getCurrentItem();
    }

    @Test
    public void drawerRowsOpenTheirScreenTabOrActivity() {
        FragmentManager main = main();
        host.tap("text:Ouvrir le menu");
        host.tap("text:Infos");
        assertTrue(main.findFragmentById(R.id.container) instanceof InfosFragment);

        host.tap("text:Ouvrir le menu");
        host.tap("text:Cup");
        // The Cup rubric row moves the home pager to page 5 and requests rubric 3, seen in the log
        // as tag_id=3.
        assertEquals(5, tab(main));
        assertTrue(backend.requests.toString().contains("tag_id=3"));

        host.tap("text:Ouvrir le menu");
        // Recherche opens a separate activity rather than a fragment in the container.
        assertTrue(host.tap("text:Recherche") instanceof SearchActivity);
    }

    @Test
    public void tabSwitchesItsPageWhichLoadsWhenShown() {
        FragmentManager main = main();
        host.tap("text:VIDEOS");
        // VIDEOS is page 3, and showing that page requests ListVideos.
        assertEquals(3, tab(main));
        assertTrue(backend.requests.toString().contains("/api/ListVideos"));
    }
}
